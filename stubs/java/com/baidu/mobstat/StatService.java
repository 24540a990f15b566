/*
 * Stand-in for Baidu's mobile statistics SDK (an outside analytics service, not rebuilt): events
 * are written to the log instead of being sent.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void onEvent(Context context, String event, String label) {
        Log.d("StatService", event + " " + label);
    }
}
