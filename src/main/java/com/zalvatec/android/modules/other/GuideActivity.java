/*
 * Shows the first-run guide images in a ViewPager. Only the last page responds to a tap; the tap
 * clears the first-start flag and replaces this screen with MainActivity. The window is set to
 * full screen with no title before setContentView, because window features must be requested
 * before content is added.
 */
package com.zalvatec.android.modules.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.DefaultPageAdapter;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.base.App78BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页。点击最后一页后记下首次启动已完成，进入主界面。
 */
public class GuideActivity extends App78BaseActivity {

	/** 引导页图片，按顺序显示 */
	private static final int[] GUIDE_IMAGES = { R.drawable.zhinan, R.drawable.cyxy_zn };

	private ViewPager guideVp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView, or Android throws when the feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 左右滑动用来翻页，不能触发滑动返回
		isCanSiliding = false;
		setContentView(R.layout.guide_main);
		findView();
		init();
	}

	@Override
	protected void findView() {
		guideVp = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void init() {
		List<View> views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// There is one page per image, in array order. Adding an image to GUIDE_IMAGES moves the
		// tap target to the new last page.
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			View view = inflater.inflate(R.layout.guide_item, guideVp, false);
			ImageView imageIv = (ImageView) view.findViewById(R.id.image);
			imageIv.setImageResource(GUIDE_IMAGES[i]);
			// Earlier pages get no click listener, so only swiping moves past them.
			if (i == GUIDE_IMAGES.length - 1) {
				imageIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoMain();
					}
				});
			}
			views.add(view);
		}
		// All pages are inflated in advance and passed over as one list.
		guideVp.setAdapter(new DefaultPageAdapter(views));
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initHandler() {
	}

	private void gotoMain() {
		// Clearing this flag is what marks the guide as seen.
		SharePreferenceUtil.setIsFirstStart(false);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// finish removes the guide from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}
}
