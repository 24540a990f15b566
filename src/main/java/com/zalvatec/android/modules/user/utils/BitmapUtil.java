/*
 * Decodes drawable resources at a reduced size and crops bitmaps to the screen's aspect ratio.
 * changeBitmap and changeBitmapForWelcome compare the screen's width/height ratio with the
 * bitmap's, cut the excess off the longer side and recycle the uncropped source. Resources are
 * read through decodeSampledBitmapFromResource, which reads only the bounds first and then lets
 * calculateInSampleSize pick a power-of-two reduction.
 */
package com.zalvatec.android.modules.user.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvatec.android.common.utils.ScreenUtil;

public class BitmapUtil {

	public static Bitmap getBitmapFromResource(Resources resources, int id) {
		return BitmapFactory.decodeResource(resources, id);
	}

	public static Bitmap changeBitmap(Context mContext, Resources resources, int id) {
		float width3 = ScreenUtil.getScreenWidth(mContext);
		float height3 = ScreenUtil.getScreenHeight(mContext);

		Bitmap bt = decodeSampledBitmapFromResource(mContext.getResources(), id, (int) width3, (int) height3);
		float width2 = bt.getWidth();
		float height2 = bt.getHeight();
		Bitmap bitmap = null;
		// When the image is relatively taller, its height is cut: a 1000x2000 bitmap on a
		// 1080x1920 screen keeps height 1000*1920/1080 ≈ 1777 from y 111, trimming equal bands top
		// and bottom.
		if (width3 / height3 > width2 / height2) {
			float height = width2 * height3 / width3;
			bitmap = Bitmap.createBitmap(bt, 0, (int) ((height2 - height) / 2), (int) width2, (int) height);
			// Recycled once the crop exists, so only the returned bitmap is usable afterwards.
			bt.recycle();

		} else if (width3 / height3 < width2 / height2) {
			// A relatively wider image loses width: 1000x1000 on a 1080x1920 screen keeps 562
			// pixels starting at x 218.
			float width = height2 * width3 / height3;
			bitmap = Bitmap.createBitmap(bt, (int) ((width2 - width) / 2), 0, (int) width, (int) height2);
			bt.recycle();

		} else {
			bitmap = bt;
		}
		return bitmap;
	}
	/**
	 * Same crop for a bitmap already in memory; unless the ratios are equal, src is recycled here.
	 */
	public static Bitmap changeBitmap(Context mContext, Bitmap src) {
		float width3 = ScreenUtil.getScreenWidth(mContext);
		float height3 = ScreenUtil.getScreenHeight(mContext);

		Bitmap bt = src;
		float width2 = bt.getWidth();
		float height2 = bt.getHeight();
		Bitmap bitmap = null;
		if (width3 / height3 > width2 / height2) {
			float height = width2 * height3 / width3;
			bitmap = Bitmap.createBitmap(bt, 0, (int) ((height2 - height) / 2), (int) width2, (int) height);
			bt.recycle();

		} else if (width3 / height3 < width2 / height2) {
			float width = height2 * width3 / height3;
			bitmap = Bitmap.createBitmap(bt, (int) ((width2 - width) / 2), 0, (int) width, (int) height2);
			bt.recycle();

		} else {
			bitmap = bt;
		}
		return bitmap;
	}

	public static Bitmap changeBitmapForWelcome(Context mContext, Resources resources, int id) {
		float width3 = ScreenUtil.getScreenWidth(mContext);
		float height3 = ScreenUtil.getScreenHeight(mContext);

		Bitmap bt = decodeSampledBitmapFromResource(mContext.getResources(), id, (int) width3, (int) height3);
		float width2 = bt.getWidth();
		float height2 = bt.getHeight();
		Bitmap bitmap = null;
		if (width3 / height3 > width2 / height2) {
			float height = width2 * height3 / width3;
			float y = (height2 - height) / 2;
			// Unlike changeBitmap, this cut keeps the top of a tall image, starting at y 0.
			bitmap = Bitmap.createBitmap(bt, 0, 0, (int) width2, (int) height);
			bt.recycle();

		} else if (width3 / height3 < width2 / height2) {
			float width = height2 * width3 / height3;
			bitmap = Bitmap.createBitmap(bt, (int) ((width2 - width) / 2), 0, (int) width, (int) height2);
			bt.recycle();

		} else {
			bitmap = bt;
		}
		return bitmap;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable=true;   
        options.inInputShareable=true;
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; it must be
		// switched off again before the real decode, or no bitmap is returned.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
 
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
 
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
    
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// E.g. 4000x3000 with 500x400 requested: halves 2000 and 1500 allow 2, then 4, and
			// stop at 1500/4 = 375, so the decode is 1000x750, still at least the request.
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// half height and half width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

}
