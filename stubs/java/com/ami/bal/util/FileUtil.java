/*
 * Stand-in for the outside library com.ami.bal: the size of a folder in KB.
 */
package com.ami.bal.util;

import java.io.File;

public class FileUtil {

    public static double getFolderSizeKB(File file) {
        return size(file) / 1024.0;
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long sum = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                sum += size(child);
            }
        }
        return sum;
    }
}
