/*
 * Full-screen pager for a list of image URLs passed in the Intent as the "images" string list. It
 * opens at "clickedIndex" and shows a current/total counter. The pager asks for each page as
 * needed and loads it through loadImage. loadImage uses ImageLoader with memory and disk caching
 * and hides that page's progress bar whether the load succeeds or fails. Tapping any image closes
 * the screen.
 */
package com.zalvatec.android.modules.other;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.ArrayList;

/**
 * 大图浏览：左右翻看传入的图片，从点击的那张开始，点击图片关闭。
 */
public class ImageViewActivity extends App78BaseActivity implements ImageViewInterface {

	private ViewPager imagesVp;
	private TextView currentTv;
	private TextView totalTv;

	private ArrayList<String> images;
	private int clickedIndex;

	/**
	 * RGB_565 uses two bytes per pixel instead of four, which halves memory for large images but
	 * drops alpha and some colour depth.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 左右滑动用来翻页，不能触发滑动返回
		isCanSiliding = false;
		setContentView(R.layout.activity_images_view);
		images = getIntent().getStringArrayListExtra("images");
		// A missing extra becomes an empty list, so the pager shows no pages and the total reads
		// 0.
		if (images == null) {
			images = new ArrayList<String>();
		}
		// Defaults to the first image. ViewPager's setCurrentItem clamps an index past the end to
		// the last page.
		clickedIndex = getIntent().getIntExtra("clickedIndex", 0);
		findView();
		init();
	}

	@Override
	protected void findView() {
		imagesVp = (ViewPager) findViewById(R.id.images_vp);
		currentTv = (TextView) findViewById(R.id.imageView_current_tv);
		totalTv = (TextView) findViewById(R.id.imageView_total_tv);
	}

	@Override
	protected void init() {
		// The total is fixed at creation, because the list is never changed after this point.
		totalTv.setText(String.valueOf(images.size()));
		imagesVp.setAdapter(new ImagesAdapter());
		imagesVp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentTv.setText(String.valueOf(position + 1));
			}
		});
		// Set after the adapter, because ViewPager needs the item count to place the page.
		imagesVp.setCurrentItem(clickedIndex);
		// Read back from the pager and not from clickedIndex, so a clamped index shows correctly.
		// onPageSelected does not fire when the pager stays on the first page.
		currentTv.setText(String.valueOf(imagesVp.getCurrentItem() + 1));
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initHandler() {
	}

	/**
	 * 加载一张图片，加载结束后隐藏同一页上的进度条。
	 */
	@Override
	public void loadImage(ImageView img, String imgUrl) {
		// The progress bar is found through the image's parent, so the item layout must keep both
		// views in the same container.
		final View loadingPb = ((View) img.getParent()).findViewById(R.id.imageView_loading_pb);
		ImageLoader.getInstance().displayImage(imgUrl, img, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingPb.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loadingPb.setVisibility(View.GONE);
				// A failure shows a toast as well as hiding the spinner, so the user does not see
				// an empty page with no explanation.
				Util.showSToast(ImageViewActivity.this, getString(R.string.picture_load_image_failed));
			}
		});
	}

	private class ImagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inflated without attaching, added here by hand and returned as the page
			// object, which is what isViewFromObject's identity check relies on.
			View view = LayoutInflater.from(ImageViewActivity.this).inflate(R.layout.images_view_item, container, false);
			ImageView imageIv = (ImageView) view.findViewById(R.id.imageView_item_giv);
			imageIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(view);
			loadImage(imageIv, images.get(position));
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added and returned.
			container.removeView((View) object);
		}
	}
}
