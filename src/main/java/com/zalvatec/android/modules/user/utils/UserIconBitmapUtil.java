/*
 * Caches the current user's head icon as a JPEG file in the user_icon folder of the local cache
 * directory, one file per user id. Load and save take the id from getUserid, falling back to
 * getXlwbUid and then to getQQUid while it is empty; delete uses getUserid alone.
 */
package com.zalvatec.android.modules.user.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.config.App78AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UserIconBitmapUtil {

	private static final String PIC_NAME_PRE = "icon_head";
	private static final String PIC_NAME_AFT = ".data";

	/**
	 * Returns null when the file is missing or empty, when it cannot be decoded, or when reading
	 * fails.
	 */
	public static Bitmap loadUserIconBitmap() {
		Bitmap buserIconBitmap = null;
		String userId = SharePreferenceUtil.getUserid();
		if(TextUtils.isEmpty(userId)){
			userId = SharePreferenceUtil.getXlwbUid();
		}
		if(TextUtils.isEmpty(userId)){
			userId = SharePreferenceUtil.getQQUid();
		}
		File f = null;
		try {
			f = new File(App78AppConfig.LOCAL_CACHE_DIR + "user_icon/"
					+ PIC_NAME_PRE + userId + PIC_NAME_AFT);
			if (f.exists()) {
				InputStream is = new FileInputStream(f);
				if (is != null && is.available() > 0) {
					buserIconBitmap = BitmapFactory.decodeStream(is);
				}
				is.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return buserIconBitmap;
	}

	public static void deleteUserIconBitmap() {
		String userId = SharePreferenceUtil.getUserid();
		File f = new File(App78AppConfig.LOCAL_CACHE_DIR + "user_icon/"
				+ PIC_NAME_PRE + userId + PIC_NAME_AFT);
		if (f != null) {
			f.delete();
		}
	}

	public static void saveUserIconBitmap(Bitmap bitmap) {
		String userId = SharePreferenceUtil.getUserid();
		if(TextUtils.isEmpty(userId)){
			userId = SharePreferenceUtil.getXlwbUid();
		}
		if(TextUtils.isEmpty(userId)){
			userId = SharePreferenceUtil.getQQUid();
		}
		// The folder is created first so that createNewFile and FileOutputStream have a parent
		// directory to write into.
		File dir = new File(App78AppConfig.LOCAL_CACHE_DIR + "user_icon/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(App78AppConfig.LOCAL_CACHE_DIR + "user_icon/"
				+ PIC_NAME_PRE + userId + PIC_NAME_AFT);
		f.deleteOnExit();
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(f);
			// Quality 100 keeps the most detail JPEG allows; an existing file is overwritten
			// rather than appended to.
			bitmap.compress(
					Bitmap.CompressFormat.JPEG,
					100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
