/*
 * Keeps ClearEditText's clear-on-tap behaviour and changes only the fallback icon that
 * getDefaultClearRes supplies when the layout sets no right drawable.
 */
package com.zalvatec.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvatec.android.R;

/**
 * 带清除按钮的输入框(表单样式的清除图标)
 */
public class ClearEditText2 extends ClearEditText {

	public ClearEditText2(Context context) {
		super(context);
	}

	public ClearEditText2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearEditText2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getDefaultClearRes() {
		return R.drawable.nickname_delete2;
	}
}
