/*
 * Shows a two-tab project screen: a ViewPager holds a CheckingFragment and a CheckResultFragment,
 * two header TextViews switch between them, and a thin bitmap cursor slides under the selected
 * tab. onCreate must run InitWidth, findView and init in that order. init uses the views that
 * findView looks up, and the page listener animates with the offset and pWidth that InitWidth
 * computes. The page listener shares currIndex and cursorIndex with the rest of the activity and
 * recolours both tabs on each selection.
 */
package com.zalvatec.android.modules.user.activity.fragmentactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseFragmentActivity;
import com.zalvatec.android.modules.forum.utils.Bimp;
import com.zalvatec.android.modules.user.adapter.FragmentAdapter;
import com.zalvatec.android.modules.user.fragment.CheckResultFragment;
import com.zalvatec.android.modules.user.fragment.CheckingFragment;
import com.zalvatec.android.modules.user.utils.DisplayHelper;

import java.util.ArrayList;

public class MyProjectActivity extends App78BaseFragmentActivity {
	private ViewPager mViewPager;
	private TextView Ftv1, Ftv2, titleMidTv;
	/**
	 * The page the pager is on or scrolling past. init starts on it, and MyOnClickListener both
	 * writes and reads it.
	 */
	private int currIndex = 0;
	/**
	 * Only onPageSelected changes this, so it stays at the last selected page while onPageScrolled
	 * keeps moving currIndex.
	 */
	private int cursorIndex = 0;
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
		setContentView(R.layout.user_myproject);
		InitWidth();
		findView();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returns to the first tab on each resume while the shared Bimp.UPLOADPROJECT string
		// equals "uploadproject". Any other value, including null or empty, leaves the current
		// page as it is.
		if (Bimp.UPLOADPROJECT != null && !TextUtils.isEmpty(Bimp.UPLOADPROJECT)) {
			if (Bimp.UPLOADPROJECT.equals("uploadproject")) {
				mViewPager.setCurrentItem(0);
			}
		}
	}

	/**
	 * 获取底部游标宽度
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line1);
		int screenW = DisplayHelper.getWidthPixels(this);
		Bitmap bmpTemp = BitmapFactory.decodeResource(getResources(), R.drawable.wdp_hd);
		// The cursor is a third of the screen wide and 5 px high, and pWidth is its width after
		// scaling.
		Bitmap bmp = Bitmap.createScaledBitmap(bmpTemp, screenW / 3, 5, true);
		ivBottomLine.setImageBitmap(bmp);
		pWidth = bmp.getWidth();
		// offset centres the cursor in the left half of the screen. For example, screenW 1080
		// gives pWidth 360 and offset (540 - 360) / 2 = 90, so one tab step, offset * 2 + pWidth,
		// is 540, exactly half the screen.
		offset = (screenW / 2 - pWidth) / 2;
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The left margin places the resting cursor under the first tab, and every cursor
		// animation is measured from there.
		para.setMargins(offset, 0, 0, 0);
		ivBottomLine.setLayoutParams(para);
	}

	protected void findView() {
		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMidTv = (TextView) findViewById(R.id.title_middle_tv);
		titleMidTv.setText("我的项目");
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		Ftv1 = (TextView) findViewById(R.id.creator_college_top_bt1);
		Ftv2 = (TextView) findViewById(R.id.creator_college_top_bt2);

		Ftv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0, true);
			}
		});

		Ftv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1, true);
			}
		});

	}

	protected void initHandler() {
	}

	protected void loadData() {
	}

	public void init() {
		// Pages appear in the order they are added to the list. The first-tab colours are set by
		// hand below because the page listener is attached after the starting page is chosen.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		CheckingFragment checkingfragment = new CheckingFragment();
		CheckResultFragment checkresultfragment = new CheckResultFragment();
		list.add(checkingfragment);
		list.add(checkresultfragment);
		FragmentAdapter fragmentadapter = new FragmentAdapter(getSupportFragmentManager(), list);
		mViewPager.setAdapter(fragmentadapter);
		mViewPager.setCurrentItem(currIndex);
		Ftv1.setTextColor(getResources().getColor(R.color.white));
		Ftv1.setBackgroundResource(R.color.red);
		Ftv2.setBackgroundResource(R.color.light_gray_7);
		mViewPager.addOnPageChangeListener(new ViewPagerOnPageChangeListener());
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
		// Runs on the first focus change, whether focus is gained or lost, and clicks the first
		// tab, which moves the pager to page 0 with smooth scrolling. isFirst then stops later
		// focus changes from resetting the tab.
		if (isFirst) {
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
		public void onPageScrolled(int page, float position, int arg2) {
			// While scrolling, currIndex follows the leftmost visible page. onPageSelected uses
			// cursorIndex as the cursor's start position.
			currIndex = page;
		}


		@Override
		public void onPageSelected(int page) {
			switch (page) {
			case 0:
				Ftv1.setTextColor(getResources().getColor(R.color.white));
				Ftv2.setTextColor(getResources().getColor(R.color.red));
				Ftv1.setBackgroundResource(R.color.red);
				Ftv2.setBackgroundResource(R.color.light_gray_7);
				break;
			case 1:
				Ftv1.setTextColor(getResources().getColor(R.color.red));
				Ftv2.setTextColor(getResources().getColor(R.color.white));
				Ftv1.setBackgroundResource(R.color.light_gray_7);
				Ftv2.setBackgroundResource(R.color.red);
				break;
			}
			// Moves the cursor by whole tab steps from the last selected page to the new one,
			// relative to its layout position. With a step of 540, going from page 0 to page 1
			// translates from 0 to 540 px. fillAfter keeps the cursor there, because the animation
			// does not move the view itself.
			Animation animation = new TranslateAnimation(cursorIndex * (offset * 2 + pWidth), page * (offset * 2 + pWidth), 0f, 0f);
			// Both indices are updated only after the animation has read the old cursorIndex as
			// its start.
			currIndex = page;
			cursorIndex = page;
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}

	/**
	 * 头标的点击事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		public MyOnClickListener(int i) {
			// Writes i into the activity's currIndex, not into the listener, so onClick goes to
			// whatever currIndex holds at click time.
			currIndex = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(currIndex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
