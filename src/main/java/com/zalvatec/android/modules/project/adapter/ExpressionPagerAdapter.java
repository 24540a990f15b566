/*
 * Passes the list of emoji page views straight to DefaultPageAdapter and adds no behaviour of its
 * own.
 */
package com.zalvatec.android.modules.project.adapter;

import android.view.View;

import com.zalvatec.android.common.adapter.DefaultPageAdapter;

import java.util.List;

/**
 * 表情分页
 */
public class ExpressionPagerAdapter extends DefaultPageAdapter {

	public ExpressionPagerAdapter(List<View> views) {
		super(views);
	}
}
