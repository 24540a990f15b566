/*
 * A single dialog is reused for three states: a loading spinner the user cannot dismiss, and
 * success and error messages that can be dismissed and close themselves after one second. Views
 * are looked up once in onCreate, which runs on the first show(), so every public show method
 * calls show() before it touches a view field. Automatic closing goes through cancelHandler: a
 * delayed Runnable sends message 0, and handleMessage cancels the dialog. showLoading empties that
 * queue first, so a pending close from an earlier success or error does not shut the spinner.
 */
package com.zalvatec.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvatec.android.R;

/**
 * 
 * 自定义加载弹窗
 */
public class App78Dialog extends Dialog {

	private ImageView leftIv;
	private TextView rightTv;
	private LinearLayout btnLl;
	private Button leftBtn, rightBtn;

	public App78Dialog(Context context) {
		super(context);
	}

	public App78Dialog(Context context, int themeID) {
		super(context, themeID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sjdp);
		// Must run after setContentView, because the ids only resolve once the layout is inflated.
		findView();
	}

	private void findView() {
		leftIv = (ImageView) findViewById(R.id.dialog_iv);
		rightTv = (TextView) findViewById(R.id.dialog_tv);
		btnLl = (LinearLayout) findViewById(R.id.dialog_btn_ll);
		leftBtn = (Button) findViewById(R.id.dialog_btn1);
		rightBtn = (Button) findViewById(R.id.dialog_btn2);
	}

	public void showLoading(String text) {
		// Passing null removes both the delayed Runnable and any message it already sent, so
		// neither stage of a pending close can reach cancel().
		cancelHandler.removeCallbacksAndMessages(null);
		// On the first call this runs onCreate, so the view fields below are only non-null after
		// this line.
		show();
		btnLl.setVisibility(View.GONE);
		rightTv.setText(text);
		leftIv.setImageResource(R.drawable.xiaoshang_loading_1);
		leftIv.clearAnimation();
		leftIv.setImageResource(R.drawable.xiaoshang_loading);

		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// The cast requires the loading resource to inflate to an AnimationDrawable (an
		// animation-list); any other drawable type throws ClassCastException here.
		AnimationDrawable animationDrawable = (AnimationDrawable) leftIv
				.getDrawable();
		animationDrawable.start();
	}

	public void showSuccess(String text, View.OnClickListener btn1ClickListener,
			View.OnClickListener btn2ClickListener) {
		show();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		rightTv.setText(text);
		leftIv.setImageResource(R.drawable.xiaoshang_loading_1);
		leftIv.clearAnimation();
		// The button row is hidden only when both listeners are null; each button is then shown
		// only when its own listener is present.
		if (btn1ClickListener == null && btn2ClickListener == null) {
			btnLl.setVisibility(View.GONE);
		} else {
			btnLl.setVisibility(View.VISIBLE);
		}
		leftBtn.setVisibility(btn1ClickListener != null ? View.VISIBLE
				: View.GONE);
		leftBtn.setOnClickListener(btn1ClickListener);
		rightBtn.setVisibility(btn2ClickListener != null ? View.VISIBLE
				: View.GONE);
		rightBtn.setOnClickListener(btn2ClickListener);
		// The one-second close is queued even when buttons are shown, so a tap must come within
		// that window.
		postCancel(1000);
	}

	public void showError(String text, View.OnClickListener btn1ClickListener,
			View.OnClickListener btn2ClickListener) {
		show();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		rightTv.setText(text);
		leftIv.setImageResource(R.drawable.xiaoqi_loading_p2);
		leftIv.clearAnimation();
		if (btn1ClickListener == null && btn2ClickListener == null) {
			btnLl.setVisibility(View.GONE);
		} else {
			btnLl.setVisibility(View.VISIBLE);
		}
		leftBtn.setVisibility(btn1ClickListener != null ? View.VISIBLE
				: View.GONE);
		leftBtn.setOnClickListener(btn1ClickListener);
		rightBtn.setVisibility(btn2ClickListener != null ? View.VISIBLE
				: View.GONE);
		rightBtn.setOnClickListener(btn2ClickListener);
		postCancel(1000);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so the
	 * dialog must be created on a thread that has a Looper, normally the main thread.
	 */
	private Handler cancelHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			cancel();
		}
	};

	/**
	 * time is in milliseconds. Each call queues its own cancel; showLoading drops queued ones,
	 * while the other show calls leave them in place.
	 */
	public void postCancel(long time) {
		// Both the delayed Runnable and the message it sends go through cancelHandler, so one
		// removeCallbacksAndMessages(null) call can drop either stage.
		cancelHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				cancelHandler.sendEmptyMessage(0);
			}
		}, time);
	}
}
