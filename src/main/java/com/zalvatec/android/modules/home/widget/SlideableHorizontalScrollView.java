/*
 * A HorizontalScrollView that takes part in DispatchChildListView's child-slide check and answers
 * that it can slide for any distance. Its constructors only pass their arguments to the platform
 * view.
 */
package com.zalvatec.android.modules.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.zalvatec.android.common.widget.pullrefreshview.DispatchChildListView;

public class SlideableHorizontalScrollView extends HorizontalScrollView
		implements DispatchChildListView.ChildSlideable {

	public SlideableHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SlideableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideableHorizontalScrollView(Context context) {
		super(context);
	}

	/**
	 * Returns true whatever dis is, including zero or negative values.
	 */
	@Override
	public boolean isSlideable(int dis) {
		return true;
	}
}
