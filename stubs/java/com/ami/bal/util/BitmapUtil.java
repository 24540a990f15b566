/*
 * Stand-in for the outside library com.ami.bal: bitmaps from a URL or from the app's resources.
 */
package com.ami.bal.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

    public static Bitmap getBitmapFromHttp(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HttpUtil.timeout);
            conn.setReadTimeout(HttpUtil.timeout);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
