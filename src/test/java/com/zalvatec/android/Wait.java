package com.zalvatec.android;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Runs the main looper until a condition holds (the app works on its own threads and posts back). */
public final class Wait {

    public static void until(Callable<Boolean> condition) throws Exception {
        run(condition, 0);
    }

    /** As until(), with the looper's clock moving on as time passes, for what the app posts delayed. */
    public static void untilLater(Callable<Boolean> condition) throws Exception {
        run(condition, 20);
    }

    private static void run(Callable<Boolean> condition, long clockStep) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(clockStep, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
