/*
 * Stand-in for the outside library com.ami.bal: the installed app's version name and code.
 */
package com.ami.bal.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ami.bal.system.BaseSystem;

public class PackageUtil {

    private static PackageInfo info() {
        try {
            Context context = BaseSystem.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = info();
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = info();
        return info == null ? 0 : info.versionCode;
    }
}
