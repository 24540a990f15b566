/*
 * Vertical, centred status view built in code from an icon ImageView above a message TextView,
 * switched among five numbered states by setState. Each state maps to one of the public text and
 * drawable fields, so callers may replace those fields before the state that uses them is entered.
 * A listener registered with setOnStateChangeListener is called after the icon and text are
 * updated, and only when the state actually changes.
 */
package com.zalvatec.android.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.ScreenUtil;

public class LoadingView extends LinearLayout {
	public static final int NORMAL = 1;
	public static final int LOADING = 2;
	public static final int NO_MORE = 3;
	public static final int ERROR = 4;
	public static final int NO_RELATED = 5;
	/**
	 * These public fields are read only by init and setState, so a change shows the next time the
	 * matching state is entered; since the view starts in NORMAL, a new NORMAL_STR or normalRes
	 * appears only after leaving NORMAL and returning to it.
	 */
	public String NORMAL_STR = "加载数据";
	public String LOADING_STR = "加载中...";
	public String NO_MORE_STR = "没有更多的数据了";
	public String ERROR_STR = "加载失败，点我重新加载";
	public String NO_RELATED_STR="没有相关信息";
	public int normalRes = R.drawable.xiaoshang_loading;
	public int loadingRes1 = R.drawable.xiaoqi_loading_p1;
	public int loadingRes = R.drawable.xiaoshang_p;
	public int noMoreRes = R.drawable.xiaoshang_jing;
	public int errorRes = R.drawable.xiaoshang_ku;
	public int noRelatedRes = R.drawable.xiaoshang_jing;
	private int state = NORMAL;
	private OnStateChangeListener onStateChangeListener;
	private ImageView iconIv;
	private TextView messageTv;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadingView(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		iconIv = new ImageView(getContext());
		// addView gives the icon default LinearLayout params, which is why the params can be cast
		// and given a 10 dp bottom margin only after this call.
		addView(iconIv);
		((LinearLayout.LayoutParams) iconIv.getLayoutParams()).bottomMargin = ScreenUtil.dip2px(getContext(), 10);
		iconIv.setImageResource(normalRes);
		int paddingSize = ScreenUtil.dip2px(getContext(), 20);
		setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

		messageTv = new TextView(getContext());
		messageTv.setTextColor(getContext().getResources().getColorStateList(R.color.middle_gray_1));
		messageTv.setGravity(Gravity.CENTER);
		messageTv.setTextSize(18f);
		messageTv.setText(NORMAL_STR);
		addView(messageTv);
	}

	public void setState(int state) {

		// Setting the current state again does nothing: no redraw and no listener call.
		if (this.state != state) {
			this.state = state;

			switch (this.state) {
			case NORMAL:
				iconIv.setImageResource(normalRes);
				messageTv.setText(NORMAL_STR);
				break;
			case LOADING:
				// The LOADING drawable must be an AnimationDrawable, because it is cast and
				// started just below; any other resource there fails with ClassCastException.
				iconIv.setImageResource(loadingRes1);
				iconIv.clearAnimation();
				iconIv.setImageResource(loadingRes);
				AnimationDrawable animationDrawable = (AnimationDrawable) iconIv.getDrawable();
				animationDrawable.start();
				messageTv.setText(LOADING_STR);
				break;
			case NO_MORE:
				iconIv.setImageResource(noMoreRes);
				messageTv.setText(NO_MORE_STR);
				break;
			case ERROR:
				iconIv.setImageResource(errorRes);
				messageTv.setText(ERROR_STR);
				break;
			case NO_RELATED:
				iconIv.setImageResource(noRelatedRes);
				messageTv.setText(NO_RELATED_STR);
				break;
			// Unknown numbers still replace the stored state and notify the listener, but leave
			// the icon and text as they were.
			default:
				break;
			}
			if (onStateChangeListener != null) {
				onStateChangeListener.onStateChange(this.state);
			}
		}

	}

	public int getState() {
		return state;
	}

	public OnStateChangeListener getOnStateChangeListener() {
		return onStateChangeListener;
	}

	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}

	public interface OnStateChangeListener {
		void onStateChange(int state);
	}

}
