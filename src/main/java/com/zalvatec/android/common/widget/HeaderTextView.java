/*
 * Header row that inflates view_textheader into itself and exposes the inflated text and the
 * visibility of its inner container.
 */
package com.zalvatec.android.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvatec.android.R;

/**
 * 类描述：带文字的头部视图
 */
public class HeaderTextView extends RelativeLayout {

	private View mBaseView;
	private LinearLayout containerLl;
	private TextView contentTv;

	public HeaderTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		findView();
	}

	private void findView() {
		// Inflating with this as root attaches the layout to this RelativeLayout, so the lookups
		// below search the inflated children.
		mBaseView = LayoutInflater.from(getContext()).inflate(R.layout.view_textheader, this);
		containerLl = (LinearLayout) mBaseView.findViewById(R.id.textheader_container_ll);
		contentTv = (TextView) mBaseView.findViewById(R.id.textheader_content_tv);
	}

	/**
	 * Hides only the inner container with GONE, leaving the outer RelativeLayout's own visibility
	 * untouched.
	 */
	public void setGone() {
		containerLl.setVisibility(View.GONE);
	}

	public void setVisiable() {
		containerLl.setVisibility(View.VISIBLE);
	}

	public void setText(String content) {
		contentTv.setText(content);
	}

}
