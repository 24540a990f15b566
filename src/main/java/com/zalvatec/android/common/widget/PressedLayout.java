/*
 * LinearLayout that copies its own pressed and selected states onto each direct child 50 ms after
 * the change, so children with state-list backgrounds change along with it. Grandchildren are not
 * visited. Each call posts its own runnable, so quick press and release calls are replayed on the
 * children in the order they were made.
 */
package com.zalvatec.android.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 按下和选中状态会同步给所有子控件，子控件的背景需要是带有selector属性的.
 */
public class PressedLayout extends LinearLayout {

	public PressedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public PressedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PressedLayout(Context context) {
		super(context);
	}

	/**
	 * 延迟50毫秒后将按下状态同步给所有子控件
	 */
	@Override
	public void setPressed(final boolean pressed) {
		super.setPressed(pressed);
		// The posted task walks the children present when it runs, not those present when it was
		// posted.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < getChildCount(); i++) {
					View view = PressedLayout.this.getChildAt(i);
					view.setPressed(pressed);
				}
			}
		}, 50);
	}

	@Override
	public boolean isSelected() {
		return super.isSelected();

	}

	@Override
	public void setSelected(final boolean selected) {
		super.setSelected(selected);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < getChildCount(); i++) {
					View view = PressedLayout.this.getChildAt(i);
					view.setSelected(selected);
				}
			}
		}, 50);
	}
}
