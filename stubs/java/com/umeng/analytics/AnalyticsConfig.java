/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service, not rebuilt): keeps the app key.
 */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    private static String appkey;

    public static void setAppkey(Context context, String key) {
        appkey = key;
    }

    public static String getAppkey() {
        return appkey;
    }
}
