/*
 * Fills a new DisplayMetrics from the activity's default display on each call and returns only its
 * pixel width; nothing is cached.
 */
package com.zalvatec.android.modules.user.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class DisplayHelper {

	/** 屏幕宽度（像素） */
	public static int getWidthPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
