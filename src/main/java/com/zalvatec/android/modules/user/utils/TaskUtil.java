/*
 * Static helpers around PackageManager: reading a channel string from this app's manifest
 * meta-data, checking whether another package is installed, and launching it. The channel lookup
 * catches every exception and falls back to "". An unknown package makes isAppInstalled return
 * false, and a package without a launch intent is simply not started.
 */
package com.zalvatec.android.modules.user.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class TaskUtil {

	/** 渠道号：清单中 meta-data UMENG_CHANNEL 的值 */
	public static String getDefaultChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				// String.valueOf also handles non-string meta-data; a numeric value in the
				// manifest comes back as its digits.
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void StartApplicationWithPackageName(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity, and
			// starting an activity from a non-Activity context without it throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
