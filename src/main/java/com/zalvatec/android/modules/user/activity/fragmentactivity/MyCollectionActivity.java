/*
 * Shows two collection pages, a CollectProjectFragment and a TopicFragment, in a ViewPager beneath
 * two tab labels and a sliding underline. Clicking a tab only moves the pager. The page-change
 * listener then recolours both tabs and animates the underline from the previous page's position
 * to the new one. InitWidth computes the underline width and margin that the animation distances
 * depend on, so it runs before the listeners are set. A custom event with id "69" is recorded on
 * creation.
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
import com.zalvatec.android.modules.user.fragment.CollectProjectFragment;
import com.zalvatec.android.modules.user.fragment.TopicFragment;
import com.zalvatec.android.modules.user.utils.DisplayHelper;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.util.ArrayList;

/**
 * 我的收藏
 * 包括我收藏的项目和话题两部分
 *
 */
public class MyCollectionActivity extends App78BaseFragmentActivity{
	
	private ViewPager mViewPager;
	private ImageView ivBottomLine;
	/**
	 * Index of the last selected page, used as the start of the next underline animation.
	 */
	private int currIndex = 0;
	/**
	 * Left margin that centres the underline within the first tab, which spans half the screen.
	 */
	private int offset;
	/**
	 * Underline width in pixels, one third of the screen width.
	 */
	private int pWidth;//poster的宽度
	private TextView Ftv1;
	private TextView Ftv2;
	
	/**布局中用到的标题文本*/
	private TextView titleMidTv;

	protected boolean isFirst = true;
	
	/**布局中用到的标题显示图像*/
	private ImageView titleLeftIv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建无标题栏布局
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_mycollection_list);
		InitWidth();
		findView();
		init();
		CustomEventUtil.addEvent(getApplicationContext(), "69");
	}
	
	/**
	 * 初始化底部指示线的宽度与位置
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line1);
		  
	    int screenW = DisplayHelper.getWidthPixels(this);//获取手机屏幕的宽度 
	    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wdp_hd);//创建一个Bitmap对象
	    // Scales the drawable to a bar one third of the screen wide and 5 pixels high.
	    Bitmap bitmapSized = Bitmap.createScaledBitmap(bitmap, screenW/3, 5, true);//创建指定宽高的Bitmap对象 
	    ivBottomLine.setImageBitmap(bitmapSized);//将指定宽高的Bitmap对象填入到ImageView
	    pWidth = bitmapSized.getWidth();//填入的Bitmap对象中图片的宽度
	    // For a 1080-pixel screen, pWidth is 360 and offset is (540 - 360) / 2 = 90, so the bar
	    // starts 90 pixels in and is centred under the first tab.
	    offset = (screenW /2 - pWidth) / 2;  
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
	    lp.setMargins(offset,0,0,0);  
	    ivBottomLine.setLayoutParams(lp);  
	}

	/**
	 * 获取各个控件
	 */
	protected void findView() {
		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		// 标题显示文本
		titleMidTv = (TextView) findViewById(R.id.title_middle_tv);
		titleMidTv.setText("我的收藏");
		//初始化ViewPager
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		//获取标题controls
		Ftv1 = (TextView)findViewById(R.id.creator_college_top_bt1);
		Ftv2 = (TextView)findViewById(R.id.creator_college_top_bt2);
		
		
		// The indices 0 and 1 match the order in which init adds the fragments to the adapter
		// list.
		Ftv1.setOnClickListener(new MyOnClickListener(0));
		Ftv2.setOnClickListener(new MyOnClickListener(1));
	}

	protected void loadData() {
		
	}
	
	/**
	 * init
	 */
	public void init(){
		//添加第一页和第二页
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		
		CollectProjectFragment collectfragment = new CollectProjectFragment();
		TopicFragment topicfragment = new TopicFragment();

		list.add(collectfragment);
		list.add(topicfragment);

		//建立对象
		FragmentAdapter fragmentadapter = new FragmentAdapter(getSupportFragmentManager(), list);
		mViewPager.setAdapter(fragmentadapter);
		//默认为第一页
		mViewPager.setCurrentItem(0);
		//第一个显示红色
		Ftv1.setTextColor(getResources().getColor(R.color.white));
		// These starting colours match the case-0 branch of onPageSelected, so the first tab looks
		// selected before any page change.
		Ftv1.setBackgroundResource(R.color.red);
		Ftv2.setBackgroundResource(R.color.light_gray_7);

		
		mViewPager.setOnPageChangeListener(new ViewPagerOnPageChangeListener());
		
		//设置“返回”事件处理
		titleLeftIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On the first focus gain, clicks the first tab to select page 0; isFirst keeps later
		// focus changes from snapping back to it.
		if(isFirst){
			//首次获得焦点时选中第一页
			findViewById(R.id.creator_college_top_bt1).performClick();
			isFirst = false;
		}
	}

	protected void initHandler() {
		
	}
	
	/**
	 *头标的点击事件并跳转fragment
	 *
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * 监听ViewPager切换页面
	 *
	 */
	public class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{

		/**
		 * 页面滚动状态改变时
		 * 这个方法有一个参数  arg0  有三个取值
		 * SCROLL_STATE_IDLE（闲置状态）——标识number值为0
		 * 表示手指没有触屏，页面不切换
		 * SCROLL_STATE_DRAGGING（拖动状态）——标识number值为1 
		 * 表示手指触屏，正在滑动
		 * SCROLL_STATE_SETTLING（解锁状态）——标识number值为2
		 * 手指放开了
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		/**
		 * 页面滚动
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * 页面选中
		 */
		@Override
		public void onPageSelected(int arg0) {

			// Only pages 0 and 1 exist; for any other index the colours stay as they are and only
			// the underline moves.
			switch (arg0) {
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

			
			// Distance between the same points of adjacent tabs. For a 1080-pixel screen it is 90
			// * 2 + 360 = 540, half the screen width.
			int one = offset * 2 + pWidth;
			  
		    // The x values are offsets from the bar's laid-out position, which never changes.
		    // Going from page 0 to page 1 therefore animates from 0 to 540 pixels.
		    Animation animation = new TranslateAnimation(one*currIndex, one*arg0, 0, 0);
		  
		  
		    // Updated only after the animation is built, so that fromX uses the previous page's
		    // position.
		    currIndex = arg0;
		    // Without fill-after, the bar would jump back to its laid-out position under the first
		    // tab once the 300 ms animation ends.
		    animation.setFillAfter(true);// true:图片停在动画结束位置  
		    animation.setDuration(300);
		    ivBottomLine.startAnimation(animation);
		}
		
	}
}
