/*
 * Gates actions that need a signed-in user by checking the saved login state, and shows a login
 * prompt when there is none.
 */
package com.zalvatec.android.modules.project.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.user.activity.LoginActivity;

/**
 * Holds only static helpers and keeps no state between calls.
 */
public class DialogUtil {

	/**
	 * 已登录返回 true；未登录时弹出"请先登录"对话框并返回 false，点"登录"打开登录页。
	 */
	public static boolean showDialogIfNotLogin(final Activity activity) {
		if (SharePreferenceUtil.isLogin()) {
			return true;
		}
		// The dialog is built fresh on each call, so two calls in a row while logged out show two
		// dialogs.
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setMessage("请先登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, LoginActivity.class);
						// The request code is ProjectDetailActivity.IF_NOT_LOGIN whichever
						// activity is passed in, so each caller's onActivityResult must handle
						// that code.
						activity.startActivityForResult(intent, ProjectDetailActivity.IF_NOT_LOGIN);
						activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		// Tapping outside the dialog cancels it, just as the cancel button does.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		// show() does not block, so false comes back at once and the caller must drop the action
		// itself.
		return false;
	}
}
