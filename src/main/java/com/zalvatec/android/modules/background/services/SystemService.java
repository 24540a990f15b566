/*
 * A background service that starts a new thread in onCreate to send the collected user actions
 * through UserActionLogic.send. onCreate sets a static instance reference and onDestroy clears it,
 * so getInstance returns null whenever no service is alive. onBind returns null, so the service
 * cannot be bound.
 */
package com.zalvatec.android.modules.background.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvatec.android.modules.useraction.UserActionLogic;

/**
 * 后台服务：应用每分钟（ACTION_TIME_TICK）驱动一次，上传积累的用户行为
 */
public class SystemService extends Service {
    private static SystemService instance;

    public static SystemService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        excuteTask();
    }

    public void excuteTask() {
        // The send runs on a new thread so it stays off the main thread, where onCreate is called.
        // Each call to excuteTask starts another thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserActionLogic.send(getApplicationContext());
            }
        }).start();
    }

    public void cancel() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
