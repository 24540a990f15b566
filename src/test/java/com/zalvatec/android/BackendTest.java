package com.zalvatec.android;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import backend.Backend;

/** Base of the tests that run the app against the backend stand-in, started once for each test class. */
public abstract class BackendTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }
}
