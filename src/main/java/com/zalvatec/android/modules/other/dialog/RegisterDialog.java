/*
 * Dialog that shows a title and text passed to its constructor and sizes itself from the owning
 * activity's screen metrics. The close button only calls the listener set through
 * setRegistercancle and does not dismiss the dialog, so the listener must dismiss it if the dialog
 * is to close.
 */
package com.zalvatec.android.modules.other.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvatec.android.R;

/**
 * 协议文本对话框：显示标题和可滚动的正文，点"关闭"时回调 Registerlintenser.cancle()
 */
public class RegisterDialog extends Dialog {
	private Activity activity;
	private String title;
	private String text;
	private Registerlintenser registerlintenser;

	public RegisterDialog(Activity activity, String title, String text) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_register);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.mess_tv)).setText(text);
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, tapping close does nothing.
				if (registerlintenser != null) {
					registerlintenser.cancle();
				}
			}
		});
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = activity.getResources().getDisplayMetrics();
		lp.width = (int) (d.widthPixels * 0.9); // 宽度为屏幕宽度的90%
		// Height is fixed at 70% of the screen whatever the text length; for example, a 1280 px
		// screen gives 896 px.
		lp.height = (int) (d.heightPixels * 0.7);
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Can be called before or after show, because the click handler reads the field at tap time.
	 */
	public void setRegistercancle(Registerlintenser registerlintenser) {
		this.registerlintenser = registerlintenser;
	}

	public interface Registerlintenser {
		void cancle();
	}
}
