/*
 * ListView that gives horizontal drags to registered children. On a mostly horizontal move past
 * the slop, if the touch point lies inside a registered child's visible rectangle and that child
 * accepts the direction, the list stops intercepting for the rest of the gesture. Otherwise
 * ListView's own interception decides. Per-gesture flags are reset on DOWN and UP.
 */
package com.zalvatec.android.common.widget.pullrefreshview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

public class DispatchChildListView extends ListView{
	
	protected float mainPointerLastEventX;
	protected float mainPointerLastEventY;
	protected float lastX;
	
	/**
	 * Keyed by hashCode, so registering the same child twice keeps one entry; two children with
	 * equal hash codes replace each other.
	 */
	@SuppressLint("UseSparseArrays")
	protected HashMap<Integer, ChildSlideable> childSlideableHashmaHashMap = new HashMap<Integer, DispatchChildListView.ChildSlideable>();
	
	protected boolean isIntercept = false;
	protected boolean hasDispatchToChild = false;
	
	/**
	 * Slops are in raw pixels, not dp.
	 */
	protected int mXTouchSlop = 5;
	protected int mYTouchSlop = 5;
	
	protected long startTime = 0;
	
	public DispatchChildListView(Context context) {
		super(context);
	}

	public DispatchChildListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DispatchChildListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
				
		float x = ev.getRawX();
		float y = ev.getRawY();
		
		float deltaX = 0;
		float deltaY = 0;
		
		int action = ev.getActionMasked();
		Log.e("wl", "dclv:"+action);
		
		// 如果MOVE事件已被拦截，那么后续不再判断，直接拦截
		if (action == MotionEvent.ACTION_MOVE && isIntercept) {
			Log.e("wl", "dclv1:"+action);
			return true;
		}
		
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			Log.e("wl", "dclv2:"+action);
			startTime = System.currentTimeMillis();
			isIntercept = false;
			hasDispatchToChild = false;
			mainPointerLastEventX = x;
			mainPointerLastEventY = y;
			break;
			
		case MotionEvent.ACTION_UP:
			Log.e("wl", "dclv4:"+action);
			isIntercept = false;
			hasDispatchToChild = false;
			break;
			
		case MotionEvent.ACTION_MOVE:
			Log.e("wl", "dclv3:"+action);
			// Deltas run from the DOWN point, since the last-event fields are set only on DOWN.
			// For example, DOWN at x 100 and a MOVE at x 108 with y changed by 3 gives 8 > 5 and 3
			// < 8, so the move counts as horizontal.
			deltaX = x - mainPointerLastEventX;
			deltaY = y - mainPointerLastEventY;
			
			// Once a child has claimed the gesture, every later MOVE is left to it.
			if (hasDispatchToChild) {
				return false;
			}
			
			// 如果子层没消费,判断自身滑动
			if (!hasDispatchToChild) {
				// 水平方向敏感度的判断
				if (Math.abs(deltaX) > mXTouchSlop && Math.abs(deltaY) < Math.abs(deltaX) && 
						childSlideableHashmaHashMap != null) {
					// 获取分发给listView的坐标进行判断
					// 遍历出该点的可滑动子类
					for (ChildSlideable cs : childSlideableHashmaHashMap.values()) {
						if (cs instanceof View) {
							View v = (View) cs;
							int slideDirection;
							Rect r = new Rect();
							v.getGlobalVisibleRect(r);
							
							// A positive deltaX, the finger moving right, is asked as LEFT_SLIDE.
							if (deltaX > 0) {
								slideDirection = ChildSlideable.LEFT_SLIDE;
							} else {
								slideDirection = ChildSlideable.RIGHT_SLIDE;
							}
							
							// Children are tested in HashMap order; the first one that contains
							// the point and accepts the direction claims the gesture.
							if (r.contains((int)ev.getRawX(), (int)ev.getRawY()) && cs.isSlideable(slideDirection)) {
								hasDispatchToChild = true;
								return false;
							}
						}
					}
				}
			}
			break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
	@SuppressLint("UseSparseArrays")
	public void registerChildSlideable(ChildSlideable childSlideable) {
		if (childSlideableHashmaHashMap == null) {
			childSlideableHashmaHashMap = new HashMap<Integer, ChildSlideable>();
		}
		
		// Only map entries count; children never registered are ignored by onInterceptTouchEvent.
		childSlideableHashmaHashMap.put(childSlideable.hashCode(), childSlideable);
	}
	
	public void unregisterChildSlideable(ChildSlideable childSlideable) {
		if (childSlideableHashmaHashMap != null) {
			childSlideableHashmaHashMap.remove(childSlideable.hashCode());
		}
	}
	
	public interface ChildSlideable {
		
		/**
		 * 向左滑
		 */
		 public static final int LEFT_SLIDE = 0;
		 
		 /**
		  * 向右滑
		  */
		 public static final int RIGHT_SLIDE = 1;
		 
		 /**
		  * 是否可以横向滑动
		  */
		 public boolean isSlideable(int slideDirection);
	}
}
