/*
 * Stand-in for SmackAndroid, which Smack 3.2.1 lacks (it belongs to the Android build of Smack):
 * on a plain JVM Smack needs no Android set-up, so init and onDestroy only keep the Context.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private Context context;

    private SmackAndroid(Context context) {
        this.context = context;
    }

    public static SmackAndroid init(Context context) {
        return new SmackAndroid(context);
    }

    public void onDestroy() {
        context = null;
    }
}
