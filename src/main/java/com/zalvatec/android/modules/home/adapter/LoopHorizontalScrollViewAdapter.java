/*
 * Base adapter for the looping horizontal scroller. The constructor registers itself with the view
 * and fills the view with one child per item from getView. As the view recycles children at its
 * ends, it calls getItem, getCount and bindView.
 */
package com.zalvatec.android.modules.home.adapter;

import android.content.Context;
import android.view.View;

import com.zalvatec.android.modules.home.widget.LoopHorizontalScrollView;

import java.util.List;

/**
 * 循环横向滚动视图的适配器：为每条数据生成一个视图放进滚动视图，滚动视图循环移动视图时再用 bindView 绑定数据。
 */
public abstract class LoopHorizontalScrollViewAdapter<T> {
	protected Context mContext;
	private List<T> mDatas;
	private LoopHorizontalScrollView<T> mScrollView;

	public LoopHorizontalScrollViewAdapter(List<T> mDatas,
			LoopHorizontalScrollView<T> scrollView, Context context) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mScrollView = scrollView;
		// The view ignores scroll events until an adapter is set, so registration happens before
		// the children are added.
		scrollView.setAdapter(this);
		initView(mDatas);
	}

	protected void initView(List<T> mDatas) {
		// Clearing the view also resets its first-item index to 0, which matches the list order
		// added below.
		mScrollView.removeAllItems();
		for (T data : mDatas) {
			mScrollView.addItem(getView(data));
		}
	}

	public int getCount() {
		return mDatas.size();
	}

	public T getItem(int position) {
		return mDatas.get(position);
	}

	public abstract void bindView(View view, T data);

	public abstract View getView(T data);
}
