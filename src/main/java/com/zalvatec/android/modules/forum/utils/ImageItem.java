/*
 * Wraps one selected picture as a path plus a lazily loaded bitmap, so the selection lists can
 * hold local, camera and server images side by side. getBitmap decodes or downloads the picture on
 * first use and keeps it in the transient field. showIn lets ImageLoader handle remote items that
 * have no bitmap yet. The custom writeObject and readObject add one extra object after the default
 * fields and must stay in step: the writer always writes one byte array or null, and the reader
 * always reads exactly one.
 */
package com.zalvatec.android.modules.forum.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ami.bal.util.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 一张选中的图片：相册里的本地图片、拍照得到的图片或服务器返回的项目图集图片。
 * Bitmap 不参与默认的序列化；没有路径可重新加载的位图按 PNG 字节写出，读回时再解码。
 */
public class ImageItem extends UnProguard implements Serializable {

    /**
     * Changing this value makes items serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 2016031514310000L;

    /** 图片宽高的上限，大图按比例缩小后再解码 */
    private static final int MAX_SIDE = 1000;

    private String imagePath; // 本地图片路径或网络图片地址
    /**
     * Bitmap cannot be serialized, so it is excluded here and written by hand in writeObject only
     * when no path exists to reload it from.
     */
    private transient Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * 位图为空时从 imagePath 加载：网络地址先下载，本地路径直接解码。
     */
    public Bitmap getBitmap() {
        // A null or empty path leaves a missing bitmap null. Once loaded, the bitmap is reused and
        // imagePath is not read again.
        if (bitmap == null && !TextUtils.isEmpty(imagePath)) {
            // Any path that starts with http, https included, counts as remote.
            if (imagePath.startsWith("http")) {
                bitmap = loadFromHttp(imagePath);
            } else {
                bitmap = decodeFile(imagePath);
            }
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 在界面上显示：还没有位图的网络地址交给 ImageLoader 在后台下载后显示，主线程不等下载。
     */
    public void showIn(ImageView imageView) {
        // Only remote items without a bitmap go through ImageLoader. Every other item, including
        // one with no path, is set directly and may show null.
        if (bitmap == null && !TextUtils.isEmpty(imagePath) && imagePath.startsWith("http")) {
            ImageLoader.getInstance().displayImage(imagePath, imageView);
        } else {
            // Cancelling first stops a pending download for a recycled view from later overwriting
            // the bitmap set here.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageBitmap(getBitmap());
        }
    }

    /**
     * 主线程不能访问网络，在子线程里下载并等待它结束。
     */
    private static Bitmap loadFromHttp(final String url) {
        // A one-element array lets the anonymous Runnable hand its result back to this method.
        final Bitmap[] result = new Bitmap[1];
        Thread t = new Thread(new Runnable() {
            public void run() {
                result[0] = BitmapUtil.getBitmapFromHttp(url);
            }
        });
        t.start();
        try {
            // join blocks the calling thread until the download ends. If the wait is interrupted,
            // result[0] may still be null when it is returned.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    private static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until both sides fit within MAX_SIDE. For example, a 4000x3000
        // image gives 2000x1500 at 2 and 1000x750 at 4, so 4 is used. When the bounds cannot be
        // read, outWidth and outHeight are not positive and the size stays 1.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // The second pass decodes the pixels at the computed power-of-two sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] data = null;
        // Only a bitmap without a path is stored, as PNG bytes; the quality argument has no effect
        // for PNG. An item that has a path is reloaded from it on demand.
        if (bitmap != null && TextUtils.isEmpty(imagePath)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            data = bos.toByteArray();
        }
        // Null is written when nothing is stored, so readObject can always read exactly one
        // object.
        out.writeObject(data);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] data = (byte[]) in.readObject();
        if (data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }
}
