/*
 * An ImageView that loads images by URL through the shared ImageLoader singleton. Every
 * constructor calls initCache, which sets default options (memory and disk caching, EXIF
 * orientation) and a fade-in listener. load(url) uses those stored fields, while the
 * three-argument load ignores them and uses what it is given. Subclasses can override initCache to
 * change the defaults.
 */
package com.zalvatec.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 通过ImageLoader加载网络图片的ImageView，图片缓存在内存和磁盘
 */
public class CacheImageView extends ImageView {

	private DisplayImageOptions options;
	private ImageLoadingListener firstListener;

	public CacheImageView(Context context) {
		super(context);
		initCache();
	}

	public CacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCache();
	}

	public CacheImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCache();
	}

	/**
	 * 初始化缓存选项和默认的加载监听，子类可重载(需调用super)
	 */
	protected void initCache() {
		// Runs from the constructor, so an override runs before subclass field initializers and
		// must not depend on them.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		firstListener = new AnimateFirstDisplayListener();
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	/**
	 * The parameter type is narrower than the field, so only AnimateFirstDisplayListener instances
	 * can be set through this method.
	 */
	public void setFirstListener(AnimateFirstDisplayListener firstListener) {
		this.firstListener = firstListener;
	}

	/**
	 * 用当前的选项和监听加载图片
	 */
	public void load(String url) {
		ImageLoader.getInstance().displayImage(url, this, options, firstListener);
	}

	public void load(String url, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, this, options, listener);
	}

	/**
	 * 图片第一次显示时淡入
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every view and listener: each URI fades in only on its first
		 * successful display in the process. Entries are never removed, and contains scans the
		 * list in linear time.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && !displayedImages.contains(imageUri)) {
				// Fades the view in over 500 ms, then records the URI so later displays of it
				// appear at once.
				FadeInBitmapDisplayer.animate(view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
