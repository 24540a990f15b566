/*
 * Shows the red-package screen with the same two-tab layout: a ViewPager whose adapter holds one
 * NormalRedPackageFragment, two header TextViews, and a bitmap cursor animated under the selected
 * tab. onCreate runs InitWidth, findView and init in that order, so the views exist and offset and
 * pWidth are set before the page listener can use them. currIndex is the one piece of state shared
 * between the initial setup and the page listener.
 */
package com.zalvatec.android.modules.user.activity.fragmentactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseFragmentActivity;
import com.zalvatec.android.modules.user.adapter.FragmentAdapter;
import com.zalvatec.android.modules.user.fragment.NormalRedPackageFragment;
import com.zalvatec.android.modules.user.utils.DisplayHelper;

import java.util.ArrayList;

public class MyRedPackageActivity extends App78BaseFragmentActivity {
	private ViewPager mViewPager;
	private TextView Ftv1, Ftv2, titleMidTv;
	/**
	 * The last selected page. onPageScrolled leaves it alone, so onPageSelected can use it as the
	 * cursor's starting position.
	 */
	private int currIndex = 0;
	private ImageView ivBottomLine, titleLeftIv;// 底部游标
	/**
	 * 判断是否是第一次加载
	 */
	protected boolean isFirst = true;

	private int offset;// 图片x轴偏移量
	private int pWidth;// 图片宽度

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_myredpackage);
		InitWidth();
		findView();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取底部游标宽度
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line1);
		int screenW = DisplayHelper.getWidthPixels(this);
		Bitmap bmpTemp = BitmapFactory.decodeResource(getResources(), R.drawable.wdp_hd);
		Bitmap bmp = Bitmap.createScaledBitmap(bmpTemp, screenW / 3, 5, true);
		ivBottomLine.setImageBitmap(bmp);
		pWidth = bmp.getWidth();
		// The geometry matches the project screen: screenW 720 gives pWidth 240 and offset (360 -
		// 240) / 2 = 60, so one tab step, offset * 2 + pWidth, is 360, half the screen.
		offset = (screenW / 2 - pWidth) / 2;
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		para.setMargins(offset, 0, 0, 0);
		ivBottomLine.setLayoutParams(para);
	}

	protected void findView() {
		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMidTv = (TextView) findViewById(R.id.title_middle_tv);
		titleMidTv.setText("我的红包");
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		Ftv1 = (TextView) findViewById(R.id.creator_college_top_bt1);
		Ftv2 = (TextView) findViewById(R.id.creator_college_top_bt2);
		// Each MyOnClickListener keeps its own index. Both tabs here are given 0, so either click
		// selects the first page.
		Ftv1.setOnClickListener(new MyOnClickListener(0));
		Ftv2.setOnClickListener(new MyOnClickListener(0));
	}

	protected void initHandler() {

	}

	protected void loadData() {
	}

	public void init() {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		NormalRedPackageFragment normalRedPackageFragment = new NormalRedPackageFragment();
		list.add(normalRedPackageFragment);
		FragmentAdapter fragmentadapter = new FragmentAdapter(getSupportFragmentManager(), list);
		mViewPager.setAdapter(fragmentadapter);
		// The starting colours are set here because the page listener is attached after this
		// selection.
		mViewPager.setCurrentItem(0);
		Ftv1.setTextColor(getResources().getColor(R.color.white));
		Ftv1.setBackgroundResource(R.color.red);
		Ftv2.setBackgroundResource(R.color.white);
		// setOnPageChangeListener replaces any listener set earlier instead of adding another one.
		mViewPager.setOnPageChangeListener(new ViewPagerOnPageChangeListener());
		titleLeftIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	/**
	 * 自动执行一次点击
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (isFirst) {
			// Clicks the first tab once on the first focus change, whether focus is gained or
			// lost, which moves the pager to page 0.
			findViewById(R.id.creator_college_top_bt1).performClick();
			isFirst = false;
		}
	}

	/**
	 * 选择页改变监听器
	 */
	public class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int page) {
			switch (page) {
			case 0:
				Ftv1.setTextColor(getResources().getColor(R.color.white));
				Ftv2.setTextColor(getResources().getColor(R.color.red));
				Ftv1.setBackgroundResource(R.color.red);
				Ftv2.setBackgroundResource(R.color.white);
				break;
			case 1:
				Ftv1.setTextColor(getResources().getColor(R.color.red));
				Ftv2.setTextColor(getResources().getColor(R.color.white));
				Ftv1.setBackgroundResource(R.color.white);
				Ftv2.setBackgroundResource(R.color.red);
				break;
			}
			// Slides the cursor from the old page's step to the new one. From page 0 to page 1
			// with a step of 360, it moves from 0 to 360 px, and fillAfter keeps it at the end
			// position.
			Animation animation = new TranslateAnimation(currIndex * (offset * 2 + pWidth), page * (offset * 2 + pWidth), 0f, 0f);
			// Updated after the animation has read it, so the next selection starts from this
			// page.
			currIndex = page;
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}

	/**
	 * 头标的点击事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * The target page is fixed when the listener is built, unlike a shared field, so each tab
		 * keeps its own target.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
