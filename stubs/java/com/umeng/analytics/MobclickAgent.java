/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service, not rebuilt): events are
 * written to the log instead of being sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String event, Map<String, String> map) {
        Log.d("MobclickAgent", event + " " + map);
    }
}
