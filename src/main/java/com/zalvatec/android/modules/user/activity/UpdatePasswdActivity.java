/*
 * Screen that sets a new password in one of two modes, chosen by whether the original-password row
 * is visible: with that row shown it checks the old password against the stored phone number, and
 * when hidden (arriving from RetrievePasswdActivity) it uses the phone number and code passed in
 * the launch extras. onCreate binds views and builds a loading dialog, reads the extras, then
 * creates the Handler. onClick validates the fields, shows the dialog and posts to one of two
 * endpoints on a worker thread. The handler cancels the dialog and either swaps to the success
 * panel or reports the error.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.ClearEditText2;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.utils.MyActivityManager;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdatePasswdActivity extends App78BaseActivity implements View.OnClickListener {
	/**
	 * 密码修改完成的状态码
	 */
	static final int ACTION_UPDATE_END = 2;
	/**
	 * 设定初次登录的密码状态码
	 */
	static final int ACTION_UPDATE_TEMP_END = 1;

	/**
	 * Sent by the worker thread when the request throws; obj then carries the text shown in a
	 * toast.
	 */
	static final int ACTION_EXCEPTION = 3;

	/**
	 * The form panel; the handler hides it and shows updateOkLl when the server answers
	 * respondcode "1".
	 */
	private LinearLayout updatePwdLl;
	private LinearLayout updateOkLl;// 操作成功的提示界面
	/**
	 * Its isShown() picks the mode: it decides both which fields are validated and which endpoint
	 * is called.
	 */
	private LinearLayout originalPassLl;
	private ImageView titleLeftIv;
	private TextView titleMidTv;
	private TextView updatePwdTv;
	private ClearEditText2 originalPwdEt;
	private ClearEditText2 newPwdEt;
	private Button viewPwdBtn;
	private Button updateDoneBtn;

	private Handler handler;
	private AlertDialog dialog;
	private RotateAnimation rotateAnim;

	/**
	 * Compared with RetrievePasswdActivity.class.toString(), which has the form "class " plus the
	 * fully qualified name, so the sender must pass exactly that string.
	 */
	private String from;
	/**
	 * Sent as temporaryPassword in the temporary-password request.
	 */
	private String vertifyCode;//修改密码需要用到的验证码
	/**
	 * Phone number for the temporary-password request; also saved to preferences when that request
	 * fails.
	 */
	private String fromPhone;//从哪个手机过来的
	private String oldPwd;//原密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_updatepwd);
		findView();
		// Launch extras go through the same parsing as later intents; findView must run first
		// because this touches originalPassLl.
		onNewIntent(getIntent());
		initHandler();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				oldPwd = bundle.getString("oldPwd");
				vertifyCode = bundle.getString("authcode");
				from = bundle.getString("from");
				fromPhone = bundle.getString("phonenum");
			}
		}
		// An intent without extras keeps the previous values, and the row is only ever hidden
		// here, never shown again.
		if (from != null) {
			if (RetrievePasswdActivity.class.toString().equals(from)) {
				originalPassLl.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void findView() {
		updateOkLl = (LinearLayout) findViewById(R.id.update_ok_ll);
		updateOkLl.setVisibility(View.GONE);
		updatePwdLl = (LinearLayout) findViewById(R.id.update_passwd_ll);
		updatePwdLl.setVisibility(View.VISIBLE);
		originalPassLl = (LinearLayout) findViewById(R.id.original_passwd_ll);

		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMidTv = (TextView) findViewById(R.id.title_middle_tv);
		updatePwdTv = (TextView) findViewById(R.id.update_passwd_tv);
		originalPwdEt = (ClearEditText2) findViewById(R.id.original_passwd_et);
		newPwdEt = (ClearEditText2) findViewById(R.id.new_passwd_et);
		viewPwdBtn = (Button) findViewById(R.id.view_passwd_btn);
		updateDoneBtn = (Button) findViewById(R.id.done_update_passwd_btn);

		titleMidTv.setText("设置密码");
		titleLeftIv.setOnClickListener(this);
		updatePwdTv.setOnClickListener(this);
		viewPwdBtn.setOnClickListener(this);
		updateDoneBtn.setOnClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		// The animation resource must be a rotate animation, otherwise this cast throws.
		rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.update_loading_progressbar_anim);
		rotateAnim.setInterpolator(new LinearInterpolator()); // 不停顿
		rotateAnim.setRepeatMode(Animation.RESTART);
		rotateAnim.setRepeatCount(Animation.INFINITE);

		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_dialog, null);
		dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		ImageView loadIv = (ImageView) view.findViewById(R.id.loading_iv);
		TextView loadTv = (TextView) view.findViewById(R.id.loading_tv);
		loadTv.setVisibility(View.VISIBLE);
		loadTv.setText("请稍后...");
		loadIv.setAnimation(rotateAnim);
		// This later call makes the dialog cancelable, so the back key can close it.
		dialog.setCancelable(true);
		// The spinner is restarted on every show and stopped on cancel or dismiss, so it does not
		// keep running between requests.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dg) {
				rotateAnim.reset();
				rotateAnim.start();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				rotateAnim.cancel();
				rotateAnim.reset();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				rotateAnim.cancel();
				rotateAnim.reset();
			}
		});
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {

	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// respondcode "1" switches to the success panel and "-1" shows a toast; any other
				// code only closes the loading dialog.
				case ACTION_UPDATE_END:// 重新设定原密码
					dialog.cancel();
					if (msg.obj != null) {
						JSONObject json = JSONObject.parseObject(msg.obj.toString());
						if (json.getString("respondcode").equals("1")) {
							updateOkLl.setVisibility(View.VISIBLE);
							updatePwdLl.setVisibility(View.GONE);
						} else if(json.getString("respondcode").equals("-1")){
							Util.showSToastInCenter(getApplicationContext(), "原密码输入错误，请重新输入");
						}
					}
					break;

				case ACTION_UPDATE_TEMP_END:// 设定初次登录的密码
					dialog.cancel();
					// A null result becomes "", so an empty response reaches the "no return value"
					// dialog rather than the JSON parser.
					String entity = msg.obj == null ? "" : msg.obj.toString();
					if (TextUtils.isEmpty(entity)) {
						Dialog errorDialog = new AlertDialog.Builder(UpdatePasswdActivity.this).setMessage("修改失败，无返回值")
								.setCancelable(false).create();
						errorDialog.setCanceledOnTouchOutside(true);
						errorDialog.show();
						return;
					}
					if (JSONObject.parseObject(entity).getString("respondcode").equals("1")) {
						updateOkLl.setVisibility(View.VISIBLE);
						updatePwdLl.setVisibility(View.GONE);
					} else {
						// Keeps the number the user came with as the saved phone number before
						// showing the server's responddesc.
						SharePreferenceUtil.setPhonenum(fromPhone);
						String disc = JSONObject.parseObject(entity).getString("responddesc");
						Dialog errorDialog = new AlertDialog.Builder(UpdatePasswdActivity.this).setMessage(disc).setCancelable(false).create();
						errorDialog.setCanceledOnTouchOutside(true);
						errorDialog.show();
					}
					break;

				case ACTION_EXCEPTION:
					dialog.cancel();
					Util.showSToastInCenter(getApplicationContext(), msg.obj.toString());
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_iv:
			Util.hideSoftKeyboard(this, originalPwdEt);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		case R.id.view_passwd_btn:
			// The button's selected state is the toggle; HideReturnsTransformationMethod shows
			// both fields as plain text.
			if (viewPwdBtn.isSelected()) {
				viewPwdBtn.setSelected(false);
				newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				originalPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				viewPwdBtn.setSelected(true);
				newPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				originalPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;

		case R.id.update_passwd_tv:
			// Null text becomes "" so the checks below can treat it as empty.
			final String oldPasswd = originalPwdEt.getText() != null ? originalPwdEt.getText().toString() : "";
			final String newPasswd = newPwdEt.getText() != null ? newPwdEt.getText().toString() : "";

			// isShown() is true only when the row and all its ancestors are visible, so these
			// checks apply only in the old-password mode.
			if (originalPassLl.isShown()) {
				if (TextUtils.isEmpty(oldPasswd)) {
					Util.showSToastInCenter(getApplicationContext(), "请输入原密码");
					return;
				} else if (oldPasswd.equals(newPasswd)) {
					Util.showSToastInCenter(getApplicationContext(), "新密码不能与旧密码相同");
					return;
				}
			}

			if (TextUtils.isEmpty(newPasswd)) {
				Util.showSToastInCenter(getApplicationContext(), "请输入新密码");
				return;
			} else if ((newPasswd.length() < 6) || (newPasswd.length() > 20)) {
				Util.showSToastInCenter(getApplicationContext(), "密码位数为6到20位");
				return;
			} else {
				// 允许字母、数字、下划线及常见的中英文特殊字符
				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？A-Za-z0-9_]+";
				// matches() requires the whole string to use only characters from the class, so
				// "pass_word1" passes and "pass word" fails because a space is not listed.
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(newPasswd);
				if (!m.matches()) {
					Util.showSToast(getApplicationContext(), "密码只能输入字母、数字、下划线和特殊字符");
					return;
				}
			}

			// The dialog is shown before the thread starts; each handler branch cancels it when
			// the reply arrives.
			dialog.show();
			Util.hideSoftKeyboard(this, v);
			// The network call runs off the UI thread. handler was created in onCreate on the main
			// thread, so handleMessage updates the views there.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						Map<String, String> map = new HashMap<String, String>();
						String entity = "";
						// Visibility is read again on the worker thread, so it matches the mode
						// the validation used. The old-password mode sends the stored phone
						// number, and the temporary mode sends fromPhone with the verification
						// code.
						if (originalPassLl.isShown()) {
							map.put("phonenum", SharePreferenceUtil.getPhonenum());
							map.put("password", oldPasswd);
							map.put("newPassword", newPasswd);
							entity = HttpUtil.post("https://api.passwd-service.example/app_api/api/v1/my/password/update", map);
							msg.what = ACTION_UPDATE_END;
						} else {
							map.put("phonenum", fromPhone);
							map.put("password", newPasswd);
							map.put("temporaryPassword", vertifyCode);
							entity = HttpUtil.post("https://api.passwd-service.example/app_api/api/v1/my/password/update/temporary", map);
							msg.what = ACTION_UPDATE_TEMP_END;
						}
						// The raw response body; an empty body is handled as a failure in the
						// ACTION_UPDATE_TEMP_END branch.
						msg.obj = entity;
					} catch (Exception e) {
						e.printStackTrace();
						// obj holds the exception message, or the exception as text when it has none.
						msg.what = ACTION_EXCEPTION;
						msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
					}
					handler.sendMessage(msg);
				}
			}).start();
			break;

		case R.id.done_update_passwd_btn:
			// Clears the saved login, opens LoginActivity and pops the tracked activities, so the
			// user signs in again with the new password.
			SharePreferenceUtil.logout();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			MyActivityManager.getInstance().popAllActivity();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}

	}

}
