/*
 * Supplies the image pages for a looping horizontal scroller, where each data item is an image URL
 * string. getView inflates a page and bindView rebinds an existing one, and both do the same work.
 * They size the CacheImageView to the pixel size of the placeholder drawable, then give it
 * Universal Image Loader options and the URL to load.
 */
package com.zalvatec.android.modules.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvatec.android.R;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.modules.home.widget.LoopHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class LoopScrollAdapter extends LoopHorizontalScrollViewAdapter<String> {

	public LoopScrollAdapter(List<String> mDatas,
			LoopHorizontalScrollView<String> cycleScrollView, Context context) {
		super(mDatas, cycleScrollView, context);
	}

	@Override
	protected void initView(List<String> mDatas) {
		super.initView(mDatas);
	}

	@Override
	public void bindView(View view, String data) {
		// The placeholder bitmap is decoded only to read its width and height, and is recycled
		// right away. decodeResource scales by screen density, so the size is in device pixels.
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.zwt_280_130);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		bitmap.recycle();
		CacheImageView img = (CacheImageView) view
				.findViewById(R.id.loop_scrollview_imgs);
		// The cast works only while the image's parent in the inflated layout is a LinearLayout,
		// and throws ClassCastException otherwise.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) img
				.getLayoutParams();
		linearParams.height = height;
		linearParams.width = width;
		img.setLayoutParams(linearParams);
		// Options are rebuilt on every bind and cached in memory and on disk. Loading waits 1000
		// ms. The placeholder shows while loading, on failure and for an empty URI.
		// resetViewBeforeLoading(false) keeps the previous page's image visible during the delay.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).delayBeforeLoading(1000)
				.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.zwt_280_130)
				.showImageOnFail(R.drawable.zwt_280_130)
				.showImageForEmptyUri(R.drawable.zwt_280_130)
				.displayer(new SimpleBitmapDisplayer()).build();
		img.setOptions(options);
		img.load(data);
	}

	@Override
	public View getView(String data) {
		// The inflated layout must contain loop_scrollview_imgs, or findViewById returns null and
		// the next step throws.
		View view = View.inflate(mContext, R.layout.loop_horizontal_scrollview,
				null);
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.zwt_280_130);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		bitmap.recycle();
		CacheImageView img = (CacheImageView) view.findViewById(R.id.loop_scrollview_imgs);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) img
				.getLayoutParams();
		linearParams.height = height;
		linearParams.width = width;
		img.setLayoutParams(linearParams);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).delayBeforeLoading(1000)
				.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.zwt_280_130)
				.showImageOnFail(R.drawable.zwt_280_130)
				.showImageForEmptyUri(R.drawable.zwt_280_130)
				.displayer(new SimpleBitmapDisplayer()).build();
		img.setOptions(options);
		img.load(data);
		return view;
	}
}
