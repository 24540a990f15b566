/*
 * Builds StateListDrawable selectors either from two local resources or from two images fetched
 * through the Universal Image Loader singleton. The network variant chains the requests: the
 * second image is requested only after the first succeeds, and the selector is assembled in the
 * inner callback, when both bitmaps are at hand. A failure at either step falls back to one local
 * resource. Because the work finishes later in callbacks, the method returns nothing and the
 * background changes after it returns.
 */
package com.zalvatec.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * selector(StateListDrawable)工具
 */
public class DrawableUtil {

	/**
	 * 按下时显示pressedRes，其余显示normalRes
	 */
	public static Drawable addStateListDrawable(Context context, int normalRes, int pressedRes) {
		// A StateListDrawable uses the first entry whose state set matches, so the empty set,
		// which matches every state, has to be added last or the pressed image would never show.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed },
				context.getResources().getDrawable(pressedRes));
		drawable.addState(new int[] {}, context.getResources().getDrawable(normalRes));
		return drawable;
	}

	/**
	 * 下载两张网络图片，组成选中(按下)/普通两种状态的selector设为imageView的背景；任一张下载失败时使用本地的fallbackRes
	 */
	public static void SetnetSelector(final Context context, final ImageView imageView, String normalUrl,
			final String selectedUrl, final int fallbackRes) {
		ImageLoader.getInstance().loadImage(normalUrl, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap normalBitmap) {
				// Nested inside the first callback so normalBitmap, captured as final, is still
				// available when the second image arrives.
				ImageLoader.getInstance().loadImage(selectedUrl, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap selectedBitmap) {
						Drawable selected = new BitmapDrawable(context.getResources(), selectedBitmap);
						StateListDrawable drawable = new StateListDrawable();
						// Selected and pressed share one drawable instance; the normal bitmap goes
						// last as the catch-all default.
						drawable.addState(new int[] { android.R.attr.state_selected }, selected);
						drawable.addState(new int[] { android.R.attr.state_pressed }, selected);
						drawable.addState(new int[] {}, new BitmapDrawable(context.getResources(), normalBitmap));
						imageView.setBackgroundDrawable(drawable);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						imageView.setBackgroundResource(fallbackRes);
					}
				});
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				imageView.setBackgroundResource(fallbackRes);
			}
		});
	}
}
