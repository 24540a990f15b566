/*
 * Stores and reads bitmaps as files in one cache directory, using the key directly as the file
 * name, so any key must be usable as a file name. Save and load are independent static calls with
 * no index or eviction.
 */
package com.zalvatec.android.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvatec.android.config.App78AppConfig;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片本地缓存，文件保存在App78AppConfig.LOCAL_CACHE_DIR下，以key为文件名
 */
public class LocalCacheUtil {

	/**
	 * 读取缓存图片，没有缓存时返回null
	 */
	public static Bitmap loadCacheBitmap(String key) {
		File file = new File(App78AppConfig.LOCAL_CACHE_DIR, key);
		// A missing file gives null; an existing file that cannot be decoded also comes back as
		// null from decodeFile.
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 保存图片到缓存
	 */
	public static void saveCacheBitmap(String key, Bitmap bitmap) {
		File dir = new File(App78AppConfig.LOCAL_CACHE_DIR);
		// The result of mkdirs is ignored; if the directory cannot be made, opening the stream
		// throws and the error is only printed.
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, key));
			// PNG is lossless, so the quality argument has no effect; any failure is printed and
			// swallowed and the caller gets no signal.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
