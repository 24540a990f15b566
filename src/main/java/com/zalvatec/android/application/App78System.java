/*
 * Initializes the preference helper and App78AppConfig with the context first, then runs the base
 * system's own init.
 */
package com.zalvatec.android.application;

import android.content.Context;

import com.ami.bal.system.BaseSystem;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.config.App78AppConfig;

/**
 * 基础组件
 */
public class App78System extends BaseSystem {

    @Override
    public void init(Context context) {
        SharePreferenceUtil.init(context);
        App78AppConfig.init(context);
        super.init(context);
    }
}
