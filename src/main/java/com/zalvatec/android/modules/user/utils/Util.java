/*
 * Static helpers for UI feedback and local files: short, long and centered toasts, hiding the soft
 * keyboard, reading an asset as UTF-8 text, and recursively pruning old files from a folder.
 */
package com.zalvatec.android.modules.user.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zalvatec.android.modules.project.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class Util {

	public static void showSToast(Context context, String text) {
		ToastUtil.showShortToast(context, text);
	}

	public static void showLToast(Context context, String text) {
		ToastUtil.showLongToast(context, text);
	}

	public static void showSToastInCenter(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void hideSoftKeyboard(Context context, View view) {
		// Nothing happens when the service is missing or no view is given, because the keyboard is
		// hidden through that view's window token.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 读取 assets 下的文本文件，失败时返回 null */
	public static String readAssetStr(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1; any failure, including a missing
			// asset, is printed and becomes a null result.
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 删除目录下修改时间早于 curTime 的文件，返回删除的个数 */
	public static int clearCacheFolder(File dir, long curTime) {
		int deleted = 0;
		// A null dir, or one that cannot be listed, yields 0 deletions.
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Subfolders are pruned first, so a folder emptied this way can then be deleted
				// itself in the next step if it is also old enough; its count adds to the total.
				if (child.isDirectory()) {
					deleted += clearCacheFolder(child, curTime);
				}
				// Example: with curTime 1000, a file modified at 999 is deleted and counted, and
				// one at 1000 is kept; a delete that fails is not counted.
				if (child.lastModified() < curTime && child.delete()) {
					deleted++;
				}
			}
		}
		return deleted;
	}
}
