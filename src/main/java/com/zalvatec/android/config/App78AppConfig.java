/*
 * Holds app-wide flags and the download and cache directory paths. init must run before the path
 * fields are read, because they stay null until then. It builds a folder named PROJECT_FOLDER_NAME
 * under external storage, or under the app's files directory when external storage returns null,
 * and then creates the directories.
 */
package com.zalvatec.android.config;

import android.content.Context;
import android.os.Environment;

import com.zalvatec.android.BuildConfig;

import java.io.File;

/**
 * 应用配置：缓存与下载目录
 */
public class App78AppConfig {
    public static boolean IS_DEBUG_MODE = BuildConfig.DEBUG;
    public static String PROJECT_FOLDER_NAME = "app78";
    /** 外部存储下的下载目录，以"/"结尾 */
    public static String DOWNLOAD_DIR;
    /** 本地缓存目录，以"/"结尾 */
    public static String LOCAL_CACHE_DIR;
    public static String BITMAP_CACHE_DIR;

    public static void init(Context context) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            root = context.getFilesDir();
        }
        DOWNLOAD_DIR = new File(root, PROJECT_FOLDER_NAME + "/download").getAbsolutePath() + "/";
        LOCAL_CACHE_DIR = new File(root, PROJECT_FOLDER_NAME + "/cache").getAbsolutePath() + "/";
        // The bitmap cache is nested inside the local cache, for example
        // ".../app78/cache/bitmap/".
        BITMAP_CACHE_DIR = LOCAL_CACHE_DIR + "bitmap/";
        // mkdirs also creates missing parent folders, so after the next line the cache folder
        // exists too.
        new File(DOWNLOAD_DIR).mkdirs();
        new File(BITMAP_CACHE_DIR).mkdirs();
    }
}
