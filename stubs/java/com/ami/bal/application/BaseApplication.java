/*
 * Stand-in for the outside library com.ami.bal (not served by any registry): the application base
 * that the app's App78Application extends. Written from the app's callers.
 */
package com.ami.bal.application;

import android.app.Activity;
import android.app.Application;

import com.ami.bal.system.BaseSystem;

import java.util.HashMap;

public abstract class BaseApplication extends Application {
    protected BaseSystem baseSystem;
    protected HashMap<String, Activity> aliveHashMap = new HashMap<String, Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        initInstance();
        initSystem();
    }

    protected abstract void initInstance();

    protected abstract void initSystem();

    public abstract void reboot();

    public abstract void shutdown();

    public HashMap<String, Activity> getAliveHashMap() {
        return aliveHashMap;
    }
}
