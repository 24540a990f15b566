/*
 * Shows the voice-recording prompt in three states: recording with a volume image, release to
 * cancel, and too short with an automatic close. One dialog is created lazily and reused. Each
 * state method only swaps its icon, volume visibility and label. A Handler closes the dialog 1300
 * ms after tooShort, and a new recording cancels that timer.
 */
package com.zalvatec.android.modules.project.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvatec.android.R;

/**
 * 录音时的提示对话框：录音中(音量)、上滑取消、时间过短
 */
public class DialogManager {
	/** 时间过短的提示显示时长 */
	private static final int TOO_SHORT_MILLIS = 1300;

	private Context context;
	private Dialog dialog;
	private ImageView icon;
	private ImageView voice;
	private TextView label;
	/**
	 * new Handler() binds to the looper of the thread that builds this object, so the object must
	 * be built on a thread that has one, such as the main thread.
	 */
	private Handler handler = new Handler();
	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dimissDialog();
		}
	};

	public DialogManager(Context context) {
		this.context = context;
	}

	public void showRecordingDialog() {
		// Any pending close from an earlier tooShort is cancelled, so it cannot close this new
		// recording prompt.
		handler.removeCallbacks(dismissRunnable);
		// The dialog and its views are created only once; later calls reuse them.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.Theme_audioDialog);
			dialog.setContentView(R.layout.voice_dialog_manager);
			icon = (ImageView) dialog.findViewById(R.id.dialog_icon);
			voice = (ImageView) dialog.findViewById(R.id.dialog_voice);
			label = (TextView) dialog.findViewById(R.id.recorder_dialogtext);
		}
		recording();
		dialog.show();
	}

	/** 正在录音 */
	public void recording() {
		// Calls made before the first showRecordingDialog do nothing, because the views do not
		// exist yet.
		if (dialog != null) {
			icon.setImageResource(R.drawable.recorder);
			voice.setVisibility(View.VISIBLE);
			label.setText(R.string.shouzhishanghua);
		}
	}

	/** 松开手指将取消 */
	public void wantToCancel() {
		if (dialog != null) {
			icon.setImageResource(R.drawable.cancel);
			voice.setVisibility(View.GONE);
			label.setText(R.string.want_to_cancle);
		}
	}

	/** 录音时间过短，提示一会儿后自动关闭 */
	public void tooShort() {
		// showRecordingDialog makes sure the dialog exists and is showing; the too-short look then
		// replaces the recording look.
		showRecordingDialog();
		icon.setImageResource(R.drawable.voice_to_short);
		voice.setVisibility(View.GONE);
		label.setText(R.string.tooshort);
		handler.postDelayed(dismissRunnable, TOO_SHORT_MILLIS);
	}

	public void dimissDialog() {
		// Checking isShowing lets the delayed close and a manual close both run without dismissing
		// twice.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 音量等级 1..7 */
	public void updateVoiceLevel(int level) {
		if (dialog != null && dialog.isShowing()) {
			// The drawable is picked by name: level 4 uses "voice4". MP3Recorder.getVoiceLevel
			// gives levels 1..7.
			int resId = context.getResources().getIdentifier("voice" + level, "drawable", context.getPackageName());
			voice.setImageResource(resId);
		}
	}
}
