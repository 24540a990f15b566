/*
 * Writes a camera bitmap as a JPEG file in the photo folder of the app's project directory on
 * external storage, and creates that folder the first time it is needed.
 */
package com.zalvatec.android.modules.forum.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zalvatec.android.config.App78AppConfig;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * 把拍照得到的图片存为 &lt;外部存储&gt;/PROJECT_FOLDER_NAME/photo/picName.JPEG。
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), App78AppConfig.PROJECT_FOLDER_NAME + "/photo");
            if (!dir.exists()) {
                // mkdirs creates the project folder and its photo subfolder in one call, so both
                // may be missing beforehand.
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"));
            // Quality is 90 of 100. The name always gets a .JPEG suffix, so a picName that already
            // has an extension ends up with two.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Every failure, including a null bitmap, is only printed here; the caller gets no
            // result and cannot tell whether the file was written.
            e.printStackTrace();
        }
    }
}
