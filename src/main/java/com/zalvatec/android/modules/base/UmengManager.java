/*
 * Single push manager with a static Context. Each getInstance call replaces that context.
 * getPushAgent creates the PushAgent once, from whichever context was set at its first call. The
 * registration and unregistration callbacks both send a broadcast with CALLBACK_RECEIVER_ACTION.
 */
package com.zalvatec.android.modules.base;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;

/**
 * 友盟推送管理类
 *
 */
public class UmengManager {

    /**
     * 通信接口
     */
    public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";

    /**
     * 通信接口
     */
    public static final String NATIVE_ABI_NOT_AVAILABLE_ACTION = "native_abi_not_available_action";

    static Context mContext;

    public static UmengManager getInstance(Context context) {
        // Overwritten on every call; the callbacks' broadcasts always use the most recently
        // supplied context.
        mContext = context;
        return instance;
    }

    static UmengManager instance = new UmengManager();

    private PushAgent pushAgent;

    public PushAgent getPushAgent() {

        if (pushAgent == null) {
            // Created only once, so later context changes don't affect the agent.
            pushAgent = PushAgent.getInstance(mContext);
        }

        return pushAgent;
    }

    private IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            // The intent carries no extras; receivers learn only that the event happened, not the
            // registration id.
            Intent broadcast = new Intent(CALLBACK_RECEIVER_ACTION);
            mContext.sendBroadcast(broadcast);
        }
    };

    private IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

        @Override
        public void onUnregistered(String registrationId) {
            Intent broadcast = new Intent(CALLBACK_RECEIVER_ACTION);
            mContext.sendBroadcast(broadcast);
        }
    };


}
