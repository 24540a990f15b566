/*
 * Footer for loading more, with a progress bar and a hint line from an inflated layout. setState
 * maps each state to progress visibility and hint text and ignores a repeat of the current state;
 * the reported size is the view's height and pull progress is ignored.
 */
package com.zalvatec.android.common.widget.pullrefreshview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvatec.android.R;

/**
 * 列表底部的加载更多：进度条和提示文字
 */
class FooterLoadingLayout extends FrameLayout implements ILoadingLayout {

	private ProgressBar progressBar;
	private TextView hintTv;
	/**
	 * Starts at NONE so the constructor's setState(RESET) is not swallowed by the same-state
	 * check.
	 */
	private State state = State.NONE;

	FooterLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this);
		progressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		hintTv = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		setState(State.RESET);
	}

	@Override
	public int getContentSize() {
		return getHeight();
	}

	@Override
	public void setState(State state) {
		if (this.state == state) {
			return;
		}
		this.state = state;
		// Progress shows only while REFRESHING; GONE also frees its space.
		progressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case REFRESHING:
			hintTv.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		case NO_MORE_DATA:
			hintTv.setText(R.string.pull_to_refresh_no_more_data);
			break;
		// Every other state, RESET included, shows the normal hint.
		default:
			hintTv.setText(R.string.pull_to_refresh_header_hint_normal2);
			break;
		}
	}

	@Override
	public State getState() {
		return state;
	}

	/**
	 * 底部随列表滚动出现，没有拉动过程
	 */
	@Override
	public void onPull(float scale) {
	}
}
