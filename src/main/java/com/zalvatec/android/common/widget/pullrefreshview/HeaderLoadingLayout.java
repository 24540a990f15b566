/*
 * Pull-down header with an arrow or progress bar, a hint and a last-update time. PullToRefreshBase
 * creates it, moves it through states with setState as the header is dragged and released, and
 * uses getContentSize as the pull distance needed to refresh. A repeat of the current state is
 * ignored and pull progress is not shown.
 */
package com.zalvatec.android.common.widget.pullrefreshview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvatec.android.R;

/**
 * 下拉刷新的头部：箭头/进度条、提示文字和最后更新时间
 */
class HeaderLoadingLayout extends FrameLayout implements ILoadingLayout {

	private View contentView;
	private ImageView arrowIv;
	private ProgressBar progressBar;
	private TextView hintTv;
	private TextView timeTitleTv;
	private TextView timeTv;
	/**
	 * Starts at NONE so the constructor's setState(RESET) takes effect.
	 */
	private State state = State.NONE;

	HeaderLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		contentView = findViewById(R.id.pull_to_refresh_header_content);
		arrowIv = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		hintTv = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		timeTitleTv = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);
		timeTv = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		setLastUpdatedLabel(null);
		setState(State.RESET);
	}

	void setLastUpdatedLabel(CharSequence label) {
		// A null or empty label hides only the title; INVISIBLE keeps its space, so the header
		// height does not change when a time appears.
		timeTitleTv.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
		timeTv.setText(label);
	}

	/**
	 * 头部内容的高度(测量后即可用)
	 */
	@Override
	public int getContentSize() {
		// Height of the inner content rather than the whole frame; it is 0 until a measure pass
		// has run.
		return contentView.getMeasuredHeight();
	}

	@Override
	public void setState(State state) {
		if (this.state == state) {
			return;
		}
		this.state = state;
		boolean refreshing = state == State.REFRESHING;
		// INVISIBLE on both keeps the arrow and the progress bar in the same spot, so swapping
		// them does not move the text.
		progressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		arrowIv.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		// The arrow is flipped at once, with no animation, while a release would refresh, and
		// upright otherwise.
		arrowIv.setRotation(state == State.RELEASE_TO_REFRESH ? 180 : 0);
		switch (state) {
		case RELEASE_TO_REFRESH:
			hintTv.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
			hintTv.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			hintTv.setText(R.string.pull_to_refresh_header_hint_normal);
			break;
		}
	}

	@Override
	public State getState() {
		return state;
	}

	/**
	 * 拉动的距离已由状态(下拉/松开)表示，这里不另做显示
	 */
	@Override
	public void onPull(float scale) {
	}
}
