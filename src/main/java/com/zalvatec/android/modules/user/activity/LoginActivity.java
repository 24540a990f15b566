/*
 * Login screen that hands its window's root view and the loading dialog to UserSetup, which
 * registers the click listeners and reports the outcome through OnUserLoginListener. On success it
 * calls popAllActivity on the shared MyActivityManager and finishes with a slide-right animation;
 * on failure it shows a short toast. Activity results are forwarded to UserSetup, and the back key
 * is handled here.
 */
package com.zalvatec.android.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.component.UserSetup;
import com.zalvatec.android.modules.user.utils.MyActivityManager;
import com.zalvatec.android.modules.user.utils.Util;

/**
 * 登录界面
 */
public class LoginActivity extends App78BaseActivity {

	private UserSetup userSetup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_right_infoset);
		findView();
		init();
	}
	
	
	@Override
	protected void findView() {
		// The on-screen back arrow goes through returnHook, whereas the hardware back key is
		// handled in onKeyDown.
		findViewById(R.id.title_left_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnHook();
			}
		});
	}
	
	
	@Override
	protected void loadData() {
		
	}


	@Override
	protected void init() {
		// UserSetup gets the decor view, the root of this window, together with the base class's
		// app78Dialog.
		userSetup = new UserSetup(this,
				getWindow().getDecorView(), app78Dialog);
		userSetup.registClickListener();
		userSetup.setOnUserLoginListener(new UserSetup.OnUserLoginListener() {
			
			@Override
			public void onLoginSuccess() {
				MyActivityManager.getInstance().popAllActivity();
				LoginActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

			@Override
			public void onLoginFailed() {
				Util.showSToast(getApplicationContext(), "登录失败");
			}
		});
		
	}


	@Override
	protected void initHandler() {
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to UserSetup before the base handling, so UserSetup sees every result before
		// the superclass does.
		userSetup.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back cancels the loading dialog, finishes with the slide-right animation, and returns
		// true so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app78Dialog.cancel();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
