/*
 * Makes a horizontal strip appear endless. When scrolling reaches an edge, it moves one child from
 * one end of its single LinearLayout to the other, then shifts the scroll position by that child's
 * width so the content does not visibly jump. mFirstIndex tracks which data item sits at the left,
 * so each moved view can be rebound through the adapter to the item that belongs in its new slot.
 * It does nothing with fewer than two children.
 */
package com.zalvatec.android.modules.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvatec.android.modules.home.adapter.LoopHorizontalScrollViewAdapter;

/**
 * 首尾相接的横向滚动视图：滚到最右端时把最左边的条目移到末尾，滚到最左端时把最右边的条目移到开头，
 * 移动的条目由适配器重新绑定数据。
 */
public class LoopHorizontalScrollView<T> extends SlideableHorizontalScrollView {
	private LinearLayout mContainer;
	private LoopHorizontalScrollViewAdapter<T> mAdapter;
	/** 最左边的条目对应的数据下标 */
	private int mFirstIndex = 0;

	public LoopHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoopHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer);
	}

	public void setAdapter(LoopHorizontalScrollViewAdapter<T> adapter) {
		mAdapter = adapter;
	}

	public void removeAllItems() {
		mContainer.removeAllViews();
		mFirstIndex = 0;
	}

	public void addItem(View view) {
		mContainer.addView(view);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int count = mContainer.getChildCount();
		// With only one child, moving it would put it back where it was.
		if (mAdapter == null || count < 2) {
			return;
		}
		if (l > oldl && l + getWidth() >= mContainer.getWidth()) {
			// 到最右端：第一个条目移到末尾
			View first = mContainer.getChildAt(0);
			int width = first.getWidth();
			mContainer.removeViewAt(0);
			mContainer.addView(first);
			// The view now at the end shows the item after the last visible one. With 3 children,
			// 5 items and mFirstIndex 1, the children show items 1 to 3, so this view gets item
			// (1+3)%5 = 4.
			mAdapter.bindView(first, mAdapter.getItem((mFirstIndex + count) % mAdapter.getCount()));
			mFirstIndex = (mFirstIndex + 1) % mAdapter.getCount();
			// Removing the leftmost child shifts the content left by its width, so scrolling back
			// by the same amount keeps what the user sees in place.
			scrollTo(l - width, 0);
		} else if (l < oldl && l <= 0) {
			// 到最左端：最后一个条目移到开头
			View last = mContainer.getChildAt(count - 1);
			int width = last.getWidth();
			mContainer.removeViewAt(count - 1);
			mContainer.addView(last, 0);
			// Adding the count before the modulo keeps the index non-negative: with 5 items, index
			// 0 becomes 4.
			mFirstIndex = (mFirstIndex - 1 + mAdapter.getCount()) % mAdapter.getCount();
			mAdapter.bindView(last, mAdapter.getItem(mFirstIndex));
			// Inserting at the front pushes the content right by this width, so the scroll offset
			// moves right by the same amount.
			scrollTo(l + width, 0);
		}
	}
}
