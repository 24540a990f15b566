/*
 * Vertical LinearLayout holding a HeaderLoadingLayout above a content view made by the subclass.
 * The header is hidden by a negative top padding, and pulling scrolls this layout to negative Y:
 * onInterceptTouchEvent claims a downward vertical drag when the content is at its top,
 * onTouchEvent moves the header by a damped distance through pullHeaderLayout, and on release
 * either starts refreshing (scroll to -headerHeight, then call the listener) or springs back to 0.
 * Load-more moves nothing; an upward drag at the bottom only sets the pull-up state and calls the
 * listener. Callers must call the matching complete method, or later refreshes or loads are
 * ignored.
 */
package com.zalvatec.android.common.widget.pullrefreshview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zalvatec.android.common.widget.pullrefreshview.ILoadingLayout.State;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的基类：顶部是HeaderLoadingLayout，下面是可刷新的View(由子类创建)。
 * 在可刷新View的顶部向下拉，超过头部高度后松开即开始刷新(onPullDownToRefresh)；
 * 允许上拉加载时，在底部向上拉开始加载(onPullUpToRefresh)。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新/加载的回调
	 */
	public interface OnRefreshListener<V extends View> {

		/**
		 * 下拉刷新
		 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/**
		 * 上拉加载更多
		 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 回弹动画时间 */
	private static final int SCROLL_DURATION = 150;
	/** 阻尼系数：手指移动的距离除以它等于头部移动的距离 */
	private static final float OFFSET_RADIO = 2.5f;

	/**
	 * Made by the abstract createRefreshableView, which runs from this base constructor before
	 * subclass field initializers.
	 */
	private T refreshableView;
	private HeaderLoadingLayout headerLayout;
	private OnRefreshListener<T> refreshListener;
	private Scroller scroller;
	/**
	 * Set in onSizeChanged and 0 before the first layout; a drag past it turns into
	 * RELEASE_TO_REFRESH.
	 */
	private int headerHeight;
	private int touchSlop;
	private float lastMotionX;
	/**
	 * Advanced on each handled move, so every move adds only the distance since the last one.
	 */
	private float lastMotionY;
	/**
	 * Shared by the intercept and touch handlers: true once a pull-down drag is claimed, cleared
	 * on down and on release.
	 */
	private boolean isHandledTouchEvent = false;
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	private boolean hasMoreData = true;
	/**
	 * Pull-down runs through PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING and RESET; pull-up
	 * only uses REFRESHING and RESET.
	 */
	private State pullDownState = State.NONE;
	private State pullUpState = State.NONE;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	public PullToRefreshBase(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		headerLayout = new HeaderLoadingLayout(context);
		refreshableView = createRefreshableView(context);
		// The header is added first so it sits above the content; WRAP_CONTENT lets its measured
		// height decide how much padding hides it.
		addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 创建可刷新的View
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * 可刷新的View是否已到顶部，可以下拉
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 可刷新的View是否已到底部，可以上拉
	 */
	protected abstract boolean isReadyForPullUp();

	/**
	 * 头部藏在上方(负的上边距)，可刷新View的高度等于本View的高度
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The release threshold uses the content height while the hiding padding uses the whole
		// header, so the two can differ.
		headerHeight = headerLayout.getContentSize();
		setPadding(getPaddingLeft(), -headerLayout.getMeasuredHeight(), getPaddingRight(), getPaddingBottom());
		ViewGroup.LayoutParams lp = refreshableView.getLayoutParams();
		// The content gets this view's full height, so it fills the view once the header is pushed
		// out above.
		if (lp.height != h) {
			lp.height = h;
		}
		// Posted so the new height is laid out in a fresh pass after the current one, since this
		// runs during layout.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 是否允许在底部上拉加载更多
	 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * 是否允许滚动到底部时自动加载更多
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		this.scrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	/**
	 * 是否还有更多数据，没有时不再加载更多
	 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	protected boolean hasMoreData() {
		return hasMoreData;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerLayout.setLastUpdatedLabel(label);
	}

	/**
	 * 最后更新时间设为当前时间
	 */
	public void setCurLastUpdatedLabel() {
		setLastUpdatedLabel(dateFormat.format(new Date()));
	}

	/**
	 * 延迟delayMillis毫秒后显示头部并开始刷新
	 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs after the delay on the UI thread; a refresh already running by then makes
				// it do nothing, and duration 0 jumps on the next computeScroll.
				startRefreshing(smoothScroll ? SCROLL_DURATION : 0);
			}
		}, delayMillis);
	}

	/**
	 * 下拉刷新完成，收起头部
	 */
	public void onPullDownRefreshComplete() {
		// Does nothing unless a refresh is running; otherwise it resets the header and scrolls
		// back to 0 to hide it.
		if (isPullRefreshing()) {
			pullDownState = State.RESET;
			headerLayout.setState(State.RESET);
			smoothScrollTo(0, SCROLL_DURATION);
		}
	}

	/**
	 * 加载更多完成
	 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			// Only clears the flag so the next upward drag can load again; the footer is not
			// touched here.
			pullUpState = State.RESET;
		}
	}

	protected boolean isPullRefreshing() {
		return pullDownState == State.REFRESHING;
	}

	protected boolean isPullLoading() {
		return pullUpState == State.REFRESHING;
	}

	private void startRefreshing(int duration) {
		// Guards against a second listener call, for example a delayed doPullRefreshing landing
		// during a refresh.
		if (isPullRefreshing()) {
			return;
		}
		pullDownState = State.REFRESHING;
		headerLayout.setState(State.REFRESHING);
		// Scrolls so the header content shows in full, e.g. to -90 for a 90 px header, and calls
		// the listener right after starting the animation.
		smoothScrollTo(-headerHeight, duration);
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * 开始加载更多，正在加载时不重复
	 */
	protected void startLoading() {
		// pullLoadEnabled and hasMoreData are checked by the caller in onInterceptTouchEvent, not
		// here.
		if (isPullLoading()) {
			return;
		}
		pullUpState = State.REFRESHING;
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The action is not masked, so extra-finger down and up events match no case and leave the
		// claim as it was.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			isHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - lastMotionY;
			// A move counts only past the touch slop and when more vertical than horizontal: slop
			// 16, dy 20, dx 5 counts; dy 20, dx 30 is left to the child.
			if (Math.abs(deltaY) > touchSlop && Math.abs(deltaY) > Math.abs(ev.getX() - lastMotionX)) {
				if (deltaY > 0 && !isPullRefreshing() && isReadyForPullDown()) {
					// Reset here so the header starts moving from this point and does not jump by
					// the slop distance.
					lastMotionY = ev.getY();
					isHandledTouchEvent = true;
				} else if (deltaY < 0 && pullLoadEnabled && hasMoreData && isReadyForPullUp()) {
					// An upward drag starts loading without claiming the gesture, so the content
					// keeps scrolling; later moves call startLoading again, which returns while
					// loading.
					startLoading();
				}
			}
			break;
		}
		// Returning true takes the rest of the gesture from the child and sends it to
		// onTouchEvent.
		return isHandledTouchEvent;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isHandledTouchEvent) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Damping: a 50 px finger move moves the header 20 px.
			pullHeaderLayout((ev.getY() - lastMotionY) / OFFSET_RADIO);
			lastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isHandledTouchEvent = false;
			// Uses the state from the last pullHeaderLayout: past the threshold it refreshes,
			// otherwise it springs back and resets.
			if (pullDownState == State.RELEASE_TO_REFRESH) {
				startRefreshing(SCROLL_DURATION);
			} else {
				pullDownState = State.RESET;
				headerLayout.setState(State.RESET);
				smoothScrollTo(0, SCROLL_DURATION);
			}
			break;
		}
		return true;
	}

	/**
	 * 拉动头部，拉过头部高度时状态变为松开刷新
	 */
	private void pullHeaderLayout(float delta) {
		// Stops any running animation so the finger has control.
		scroller.forceFinished(true);
		// A downward delta makes scrollY more negative; it is clamped at 0, so -40 with a delta of
		// -60 gives 20 and then 0.
		int scrollY = getScrollY() - (int) delta;
		if (scrollY > 0) {
			scrollY = 0;
		}
		scrollTo(0, scrollY);
		// The zero check avoids dividing before the first layout has set headerHeight.
		headerLayout.onPull(headerHeight == 0 ? 0 : -scrollY / (float) headerHeight);
		// With a 90 px header, scrollY -100 gives RELEASE_TO_REFRESH and -80 gives
		// PULL_TO_REFRESH.
		pullDownState = -scrollY > headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		headerLayout.setState(pullDownState);
	}

	private void smoothScrollTo(int y, int duration) {
		scroller.forceFinished(true);
		// The Scroller moves from the current position to y; postInvalidate triggers a draw, which
		// calls computeScroll.
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), duration);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's position and asks for another frame until the
		// animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}
}
