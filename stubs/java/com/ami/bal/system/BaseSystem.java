/*
 * Stand-in for the outside library com.ami.bal: keeps the application Context that the static
 * utilities of com.ami.bal.util use.
 */
package com.ami.bal.system;

import android.content.Context;

public class BaseSystem {
    private static Context context;

    public void init(Context context) {
        BaseSystem.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
