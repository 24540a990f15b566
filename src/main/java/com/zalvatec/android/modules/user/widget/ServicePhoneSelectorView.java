/*
 * An overlay view whose bottom panel holds a working-hours line, a call row and a cancel row.
 * After a caller attaches it and calls flyIn, the whole view fades in, and then the panel
 * stretches up from its bottom edge with a small overshoot. Tapping the main area or the cancel
 * row, pressing back, and flinging down all go through cancel, which shrinks the panel, fades the
 * view out and then removes it from its parent. The isAnimationing flag, set and cleared by the
 * animation listeners, keeps cancel and the back key from starting a second dismissal
 * mid-animation.
 */
package com.zalvatec.android.modules.user.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvatec.android.R;

public class ServicePhoneSelectorView extends RelativeLayout implements
		GestureDetector.OnGestureListener {
	public static final int FROM_M = 2;
	public static final int FROM_F = 3;

	private View baseView;
	private RelativeLayout mainRl;
	private LinearLayout bottomLl;
	private LinearLayout workday;
	private LinearLayout callphone;
	private LinearLayout cancelLl;

	private GestureDetector gestureDetector;
	private boolean isAnimationing = false;
	/**
	 * onFling requires the velocity, in pixels per second, and the downward distance, in pixels,
	 * to both exceed these values.
	 */
	private float minVelocityY = 100;
	private float minDistanceY = 100;
	private Context context;

	private OnSvPhoneClickListener onsvPhoneClickListener;

	/**
	 * findView must run first, because init and initText use the views it looks up.
	 */
	public ServicePhoneSelectorView(Context context) {
		super(context);
		this.context = context;
		findView();
		init();
		initText(context);
	}

	/**
	 * 
	 * 
	 * 找到view
	 */
	private void findView() {
		gestureDetector = new GestureDetector(this);
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		baseView = inflater.inflate(R.layout.view_headicon, this);
		mainRl = (RelativeLayout) baseView.findViewById(R.id.head_icon_main_rl);
		bottomLl = (LinearLayout) baseView
				.findViewById(R.id.head_icon_main_ll);
		workday = (LinearLayout) baseView.findViewById(R.id.head_icon_camera_ll);
		callphone = (LinearLayout) baseView.findViewById(R.id.head_icon_gallery_ll);
		cancelLl = (LinearLayout) baseView.findViewById(R.id.head_icon_cancel_ll);
		workday.setBackgroundResource(R.color.white);

	}

	/**
	 * 
	 * 
	 * 初始化view
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return gestureDetector.onTouchEvent(event);
			}
		});
		// The panel starts invisible, so cancel and the back key do nothing until bottomViewFlyIn
		// shows it.
		bottomLl.setVisibility(View.INVISIBLE);
		mainRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		cancelLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// 工作时间一栏仅作展示，点击不做处理
		workday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The listener is notified with FROM_F before cancel runs, so it sees the tap even though
		// the panel then animates away.
		callphone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onsvPhoneClickListener != null) {
					onsvPhoneClickListener.onClick(FROM_F);
				}
				cancel();
			}
		});
	}
	
	/**
	 * The casts require each row's first child to be a TextView; sizes passed to setTextSize are
	 * in sp.
	 */
	private void initText(Context context){
		 TextView mTv = (TextView)workday.getChildAt(0);
		 TextView fTv = (TextView)callphone.getChildAt(0);
		 TextView cancle = (TextView)cancelLl.getChildAt(0);
		 mTv.setText("工作日：9:00-17:30");
		 mTv.setTextSize(15f);
		 fTv.setText("呼叫 4000-0000-00");
		 fTv.setTextSize(18f);
		 fTv.setTextColor(context.getResources().getColor(R.color.red));
		 cancle.setTextSize(18f);
		 cancle.setTextColor(context.getResources().getColor(R.color.red));
		
	}

	/**
	 * 
	 * 
	 * 取消正在做的动作。这里的取消就是关闭这个view显示
	 */
	protected void cancel() {
		// Ignored while an animation runs or while the panel is hidden, so repeated taps start
		// only one fly-out.
		if (!isAnimationing && bottomLl.getVisibility() == View.VISIBLE) {
			bottomViewFlyOut();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while animating, and it starts the fly-out while the panel shows;
		// otherwise the key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isAnimationing) {
				return true;
			}
			if (bottomLl.getVisibility() == View.VISIBLE) {
				bottomViewFlyOut();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 
	 * bottom从小变大出现
	 */
	protected void bottomViewFlyIn() {
		// A pivot of (1.0, 1.0) relative to self is the bottom-right corner, and the X scale stays
		// 1.0, so the panel grows upward from its bottom edge: from 0 to 1.2 in 250 ms, then back
		// to 1.0 in 150 ms.
		ScaleAnimation sa1 = new ScaleAnimation(1.0f, 1.0f, 0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		sa1.setDuration(250);

		final ScaleAnimation sa2 = new ScaleAnimation(1.0f, 1.0f, 1.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		sa2.setDuration(150);

		sa1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationing = true;
				bottomLl.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The flag clears when the first stage ends, before the 150 ms settle stage, so a
				// cancel during that stage is accepted.
				isAnimationing = false;
				bottomLl.startAnimation(sa2);

			}
		});
		bottomLl.startAnimation(sa1);

	}

	/**
	 * 
	 * 
	 * bottom从大变小后消失
	 */
	private void bottomViewFlyOut() {
		// The reverse of the fly-in: a 150 ms stretch to 1.2, then a 250 ms collapse to 0,
		// anchored at the same bottom edge.
		ScaleAnimation sa1 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		sa1.setDuration(150);

		final ScaleAnimation sa2 = new ScaleAnimation(1.0f, 1.0f, 1.2f, 0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		sa2.setDuration(250);

		sa1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationing = true;
				bottomLl.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomLl.startAnimation(sa2);
			}
		});
		sa2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only after the collapse does the panel go invisible and the whole-view fade
				// begin, so the steps run strictly in sequence.
				isAnimationing = false;
				bottomLl.setVisibility(View.INVISIBLE);
				flyOut();
			}
		});
		bottomLl.startAnimation(sa1);
	}

	/**
	 * 
	 * 
	 * 动画的开始
	 */
	public void flyIn() {
		// The 300 ms fade of the whole view hands off to bottomViewFlyIn when it completes.
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(300);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationing = true;
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationing = false;
				bottomViewFlyIn();
			}
		});
		startAnimation(aa);
	}

	/**
	 * 
	 * 
	 * 动画结束
	 */
	public void flyOut() {
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(300);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationing = true;
				setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal waits until the fade has finished, so the view stays on screen while it
				// fades.
				isAnimationing = false;
				destroy();
			}
		});
		startAnimation(aa);
	}

	/**
	 * 
	 * 
	 * 将view从父中移除
	 */
	protected void destroy() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public interface OnSvPhoneClickListener {
		public abstract void onClick(int index);
	}

	public OnSvPhoneClickListener getOnsvPhoneClickListener() {
		return onsvPhoneClickListener;
	}

	public void setOnsvPhoneClickListener(
			OnSvPhoneClickListener onsvPhoneClickListener) {
		this.onsvPhoneClickListener = onsvPhoneClickListener;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown lets the GestureDetector keep receiving the gesture, and
		// onFling depends on that.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * A drag from y 200 to y 350 at 500 px/s gives 150 > 100 and 500 > 100, so the panel closes;
	 * an upward fling has a negative difference and never does. Returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// 向下滑动足够距离和速度时关闭
		if ((e2.getY() - e1.getY()) > minDistanceY
				&& (velocityY > minVelocityY)) {
			cancel();
		}
		return false;
	}

}
