/*
 * Stand-in for the outside library com.ami.bal: device identifiers; null when not readable.
 */
package com.ami.bal.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ami.bal.system.BaseSystem;

public class TelephoneUtil {

    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) BaseSystem.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidId() {
        try {
            return Settings.Secure.getString(BaseSystem.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSerialNo() {
        return Build.SERIAL;
    }
}
