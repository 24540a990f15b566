package com.zalvatec.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvatec.android.modules.project.service.MsfService;
import com.zalvatec.android.modules.project.util.XmppInitUtil;
import com.zalvatec.android.modules.project.util.XmppUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Consultant;
import backend.Prosody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the chat tests: the backend stand-in, prosody and the consultant for each test class, and
 * the app's XMPP login as Android runs it.
 */
public abstract class ChatServersTest {

    @BeforeClass
    public static void startServers() throws Exception {
        Consultant.start();
        newSession();
    }

    @AfterClass
    public static void stopServers() {
        newSession();
        Consultant.stop();
        Prosody.stop();
        Backend.stop();
    }

    /** Drops the app's XMPP connection and its flags, as a new process has them. */
    public static void newSession() {
        if (XmppUtil.xmppConnection != null) {
            XmppUtil.xmppConnection.disconnect();
        }
        XmppInitUtil.isConnect = XmppInitUtil.isOwnConnect = XmppInitUtil.isConnecting = false;
    }

    /** The login results the app broadcasts from now on. */
    public static List<Boolean> logins() {
        final List<Boolean> logins = new ArrayList<Boolean>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logins.add(intent.getBooleanExtra("isLoginSuccess", false));
            }
        }, new IntentFilter("cn.ctvonline.android.is_login_success"));
        return logins;
    }

    /** Runs the MsfService (the XMPP login) that the app asked Android to start, as Android runs it. */
    public static void runStartedMsfService() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MsfService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MsfService.class, service).create().startCommand(0, 1);
    }
}
