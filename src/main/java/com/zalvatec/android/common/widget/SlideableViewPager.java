/*
 * ViewPager that can move to the next page on a timer and tells a parent list whether it can still
 * slide in a direction. Auto-scroll is a self-rescheduling Handler message: each SCROLL_WHAT
 * message moves one page and posts the next after interval. A touch down pauses it, up or cancel
 * resumes it, detaching drops the pending message and attaching posts one again while scrolling is
 * on. The border mode decides both whether the timer wraps to page 0 and whether sliding at an end
 * is reported as possible.
 */
package com.zalvatec.android.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalvatec.android.common.widget.pullrefreshview.DispatchChildListView;

/**
 * 可自动轮播的ViewPager，注册到DispatchChildListView后能在列表中横向滑动
 */
public class SlideableViewPager extends ViewPager implements DispatchChildListView.ChildSlideable {

	/**
	 * 边界模式：到第一页/最后一页时不再滑动
	 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	/**
	 * 边界模式：到第一页/最后一页时循环到另一端
	 */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	private static final int SCROLL_WHAT = 0;

	/**
	 * Milliseconds between pages, read each time a message is posted, so a change applies from the
	 * next one.
	 */
	private long interval = 5000;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;

	@SuppressLint("HandlerLeak")
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The flag check drops a message that arrives after scrolling was turned off.
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				scrollOnce();
				sendScrollMessage();
			}
		}
	};

	public SlideableViewPager(Context context) {
		super(context);
	}

	public SlideableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动轮播，每隔interval毫秒翻到下一页，到最后一页后循环模式下回到第一页
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage();
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	private void sendScrollMessage() {
		// Removing first keeps at most one pending message, so repeated starts do not speed up the
		// paging.
		scrollHandler.removeMessages(SCROLL_WHAT);
		scrollHandler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		scrollHandler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With zero or one page nothing moves, but handleMessage still keeps rescheduling.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		// With 3 pages on page 2, next is 3: cycle mode jumps to page 0 without animation, and the
		// default mode stays on the last page while the timer keeps firing.
		int next = getCurrentItem() + 1;
		if (next < adapter.getCount()) {
			setCurrentItem(next, true);
		} else if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
			setCurrentItem(0, false);
		}
	}

	/**
	 * 手指按下时暂停轮播，抬起后继续
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Pauses only when auto-scroll was running, so a touch never starts paging that was
			// off.
			if (isAutoScroll) {
				isStopByTouch = true;
				isAutoScroll = false;
				scrollHandler.removeMessages(SCROLL_WHAT);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (isStopByTouch) {
				isStopByTouch = false;
				// Resuming waits a full interval before the next page.
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 循环模式下有多页时总可以滑动，否则看该方向上是否还有页
	 */
	@Override
	public boolean isSlideable(int slideDirection) {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return false;
		}
		if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
			return true;
		}
		// With 3 pages on page 0, LEFT_SLIDE gives false and any other direction gives true.
		if (slideDirection == LEFT_SLIDE) {
			return getCurrentItem() > 0;
		}
		return getCurrentItem() < count - 1;
	}
}
