/*
 * Stand-in for the Umeng push SDK (an outside push service, not rebuilt): keeps its settings and
 * delivers no pushes.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private String appkey, secret;
    private boolean enabled;
    private int sound;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void setAppkeyAndSecret(String appkey, String secret) {
        this.appkey = appkey;
        this.secret = secret;
    }

    public void enable() {
        enabled = true;
    }

    public void setNotificationPlaySound(int sound) {
        this.sound = sound;
    }
}
