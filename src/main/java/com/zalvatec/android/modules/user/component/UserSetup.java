/*
 * Drives a combined login and registration panel: it binds the panel's views, validates phone
 * input, and runs each network call on a new background thread that reports back through
 * viewHandler with one of the ACTION_ codes as msg.what. The handler updates views, writes the
 * returned account fields into SharePreferenceUtil and calls the OnUserLoginListener. Password
 * login posts credentials and parses the reply in ACTION_LOGIN_END. Third-party login goes through
 * PlatformSignIn and then saveSaveThird. Registration requests a code with a 60-second countdown,
 * verifies it, then opens NicknamePasswordActivity with the phone and code kept in fields. Callers
 * construct the object, then call registClickListener and setOnUserLoginListener for clicks and
 * results to take effect.
 */
package com.zalvatec.android.modules.user.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.ConnectivityUtil;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.dialog.App78Dialog;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.ClearEditText2;
import com.zalvatec.android.modules.other.dialog.RegisterDialog;
import com.zalvatec.android.modules.user.activity.NicknamePasswordActivity;
import com.zalvatec.android.modules.user.activity.RetrievePasswdActivity;
import com.zalvatec.android.modules.user.utils.UserIconBitmapUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import signin.PlatformSignIn;

/**
 * 用户身份设置控制类。登录成功后的处理操作都由外部传入的OnUserLoginListener实现类来最终实现。
 */
public class UserSetup implements View.OnClickListener {
	/**
	 * Values of Message.what for viewHandler; saveSaveThird also picks the stored platform uid by
	 * 5, 7 and 11, so those must stay equal to ACTION_XLWB_LOGIN_OK, ACTION_QQ_LOGIN_OK and
	 * ACTION_WX_LOGIN_OK.
	 */
	public static final int ACTION_GET_VERTIFY_CODE = 1;// 获取验证码
	public static final int ACTION_REGISTER = 2;// 提交注册
	public static final int ACTION_LOGIN_START = 3;// 开始登录
	public static final int ACTION_LOGIN_END = 4;// 登录成功完成
	public static final int ACTION_XLWB_LOGIN_OK = 5;// 新浪微博登录成功
	public static final int ACTION_GET_VERTIFY_CODE_OK = 6;// 获取验证码成功
	public static final int ACTION_QQ_LOGIN_OK = 7;// QQ登录成功
	public static final int ACTION_OPERATE_CANCEL = 8;// 操作取消
	public static final int ACTION_SEND_VERTIFY_CODE_OK = 9;// 注册时校验验证码完成
	public static final int ACTION_WX_LOGIN_OK = 11;// 微信登录成功
	public static final int ACTION_EXCEPTION = 10;// 上传失败或流程异常

	// 右侧注册界面
	private LinearLayout registLl;
	private LinearLayout loginLl;
	private ClearEditText2 registTeleEt;
	private ClearEditText2 registVertifyEt;
	private Button registVertifyBtn;
	private Button registClauseCheckerCb;
	private TextView registClauseShowerTv;
	private Button registRegistBtn;
	private TextView registLoginTv;

	// 右侧登录界面
	private Button qqLoginBtn;
	private Button xlwbLoginBtn;
	private Button wxLoginBtn;
	private Button loginLoginBtn;
	private ClearEditText2 loginPasswdEt;
	private TextView loginRegistTv;
	private ClearEditText2 loginTeleEt;
	/**
	 * Host activity, used for toasts, resources and system services, and for starting the next
	 * activities with slide animations.
	 */
	private Activity context;
	/**
	 * Registration agreement text, read from assets in the constructor and shown by the clause
	 * dialog.
	 */
	private String agreement = "";
	/**
	 * Loading dialog shown during password login and closed by the handler when a reply or error
	 * arrives.
	 */
	protected App78Dialog app78Dialog;
	private TextView forgetPwdTv;
	private OnUserLoginListener onUserLoginListener;
	private TextView middleTitleTv;
	/**
	 * Phone number and code from the latest register tap, read later by the
	 * ACTION_SEND_VERTIFY_CODE_OK case to start NicknamePasswordActivity. The code-request button
	 * and the forgot-password link also write phonenum.
	 */
	private String phonenum;
	private String vertifyCode;
	/**
	 * Built in initHandler; background threads post their results here so that all view work runs
	 * on the handler's thread.
	 */
	private Handler viewHandler;
	
	/**
	 * Must run on a thread with a Looper, normally the main thread, because initHandler builds a
	 * Handler with no looper argument. The given view must contain every id looked up below.
	 */
	public UserSetup(Activity mContext, View view, App78Dialog app78Dialog) {

		super();
		this.context = mContext;

		registLl = (LinearLayout) view.findViewById(R.id.right_regist_ll);
		loginLl = (LinearLayout) view.findViewById(R.id.right_login_ll);
		registTeleEt = (ClearEditText2) view.findViewById(R.id.right_regist_tele_et);
		registVertifyEt = (ClearEditText2) view.findViewById(R.id.right_regist_vertify_et);
		registVertifyBtn = (Button) view.findViewById(R.id.right_regist_vertify_btn);
		registClauseCheckerCb = (Button) view.findViewById(R.id.right_regist_clauseChecker_cb);
		registClauseShowerTv = (TextView) view.findViewById(R.id.right_regist_clauseShower_tv);
		registRegistBtn = (Button) view.findViewById(R.id.right_regist_regist_btn);
		registLoginTv = (TextView) view.findViewById(R.id.right_regist_login_tv);
		qqLoginBtn = (Button) view.findViewById(R.id.right_qqLogin_btn);
		xlwbLoginBtn = (Button) view.findViewById(R.id.right_xlwbLogin_btn);
		wxLoginBtn = (Button) view.findViewById(R.id.right_wxLogin_btn);
		loginLoginBtn = (Button) view.findViewById(R.id.right_login_login_btn);
		loginPasswdEt = (ClearEditText2) view.findViewById(R.id.right_login_passwd_et);
		loginRegistTv = (TextView) view.findViewById(R.id.right_login_regist_tv);
		loginTeleEt = (ClearEditText2) view.findViewById(R.id.right_login_tele_et);
		// Loaded once; every opening of the clause dialog reuses this string.
		agreement = Util.readAssetStr(context, "data/registeragreement.txt");
		forgetPwdTv = (TextView) view.findViewById(R.id.right_login_forgetpwd_tv);
		middleTitleTv = (TextView) view.findViewById(R.id.title_middle_tv);
		middleTitleTv.setText("登录");

		this.app78Dialog = app78Dialog;

		// Starts with the agreement accepted, which matches the register button being clickable
		// with white text; the clause-checker case toggles both together.
		registClauseCheckerCb.setSelected(true);
		registRegistBtn.setTextColor(context.getResources().getColor(R.color.white));
		// Runs last, so viewHandler exists before registClickListener can wire any click that
		// starts a thread posting to it.
		initHandler();
	}

	/**
	 * 保存上传数据
	 */
	private void saveSaveThird(final Map<String, String> param, final int callbackFlag) {
		new Thread(new Runnable() {
			public void run() {

				try {
					String jsonStr = HttpUtil.post("https://api.service.example/app_api/api/v1/my/saveThirdPartyLogin",
							param);

					if (!TextUtils.isEmpty(jsonStr)) {
						JSONObject refreshJson = JSONObject.parseObject(jsonStr);
						String respondCode = refreshJson.getString("respondcode");

						if (respondCode.equals("1")) {
							String isUpLoad = refreshJson.getString("status");// 是否上传
							JSONObject tJSONObject = refreshJson.getJSONObject("user");
							// Concatenating with an empty string turns the integer id into text; a
							// missing id yields the text "null".
							String id = tJSONObject.getInteger("id") + "";
							String nickname = tJSONObject.getString("nickname");// 昵称
							String portrait = tJSONObject.getString("portrait");// 头像
							String relevanceId = tJSONObject.getString("relevanceId");// 第三方账号id
							String preferences = tJSONObject.getString("preferences");// 特色
							String phoneNum = tJSONObject.getString("phonenum");// 手机号码
							String sex = tJSONObject.getString("sex");// 性别
							String anonymity = tJSONObject.getString("anonymity");
							String login_uuid = tJSONObject.getString("uuid");
							String isBussiness = tJSONObject.getString("isBussiness");
							String isHiddenBbsnote = tJSONObject.getString("isHiddenBbsnote");
							String isHiddenShop = tJSONObject.getString("isHiddenShop");
							String isHiddenConsult = tJSONObject.getString("isHiddenConsult");		
							String tongBaoSign = tJSONObject.getString("tongbaoSign");
							// Flags arrive as strings. Only an exact "1" counts as true, so "0",
							// null or any other value stores false.
							SharePreferenceUtil.setIsLogin(true);
							SharePreferenceUtil.setIsTongBaoSign("1".equals(tongBaoSign));
							SharePreferenceUtil.setIsUpLoad("1".equals(isUpLoad));
							SharePreferenceUtil.setIsBusiness("1".equals(isBussiness));							
							SharePreferenceUtil.setLoginUuid(login_uuid);
							SharePreferenceUtil.setIsChecked("1".equals(anonymity));
							SharePreferenceUtil.setIsShowMypost("1".equals(isHiddenBbsnote));
							SharePreferenceUtil.setIsShowMystore("1".equals(isHiddenShop));
							SharePreferenceUtil.setIsShowMyconsult("1".equals(isHiddenConsult));
							SharePreferenceUtil.setPhonenum(phoneNum);
							SharePreferenceUtil.setLastConsultPhone("");// 用户登录成功后，就把最近一次登录的咨询电话置空
							SharePreferenceUtil.setPortrait(portrait);
							SharePreferenceUtil.setNickname(nickname);
							// The flag names the platform: 7 stores relevanceId as the QQ uid, 11
							// as the WX uid and 5 as the Xlwb uid. Any other flag stores no uid.
							if (callbackFlag == 7) {
								SharePreferenceUtil.setQQUid(relevanceId);
							} else if (callbackFlag == 11) {
								SharePreferenceUtil.setWXUid(relevanceId);
							} else if (callbackFlag == 5) {
								SharePreferenceUtil.setXlwbUid(relevanceId);
							}
							SharePreferenceUtil.setPreferences(preferences);
							SharePreferenceUtil.setSex(sex);
							SharePreferenceUtil.setUserid(id);

							// Sent only after every preference is written, so the handler case and
							// the listener see the new login state.
							Message msg = viewHandler.obtainMessage();
							msg.what = callbackFlag;
							msg.obj = refreshJson;
							viewHandler.sendMessage(msg);
							// The return skips the failure message below.
							return;
						}
					}
					Message msg = viewHandler.obtainMessage();
					msg.what = ACTION_EXCEPTION;
					msg.obj = "上传失败";
					viewHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = viewHandler.obtainMessage();
					msg.what = ACTION_EXCEPTION;
					msg.obj = e.getMessage();
					viewHandler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Wires the buttons and links of both panels to onClick. Until this is called, taps on them do
	 * nothing here.
	 */
	public void registClickListener() {
		registVertifyBtn.setOnClickListener(this);
		registClauseCheckerCb.setOnClickListener(this);
		registClauseShowerTv.setOnClickListener(this);
		registRegistBtn.setOnClickListener(this);
		registLoginTv.setOnClickListener(this);
		qqLoginBtn.setOnClickListener(this);
		xlwbLoginBtn.setOnClickListener(this);
		loginRegistTv.setOnClickListener(this);
		loginLoginBtn.setOnClickListener(this);
		forgetPwdTv.setOnClickListener(this);
		wxLoginBtn.setOnClickListener(this);
	}

	/**
	 * Read by the countdown thread before each tick. The handler clears it when the server rejects
	 * a code request, which stops the countdown at its next tick; each new code request sets it
	 * again.
	 */
	boolean isTiming = false;

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Each case matches one msg.what sent from the threads in this class.
		viewHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ACTION_GET_VERTIFY_CODE: {
					// arg1 counts down from 60 to 0 on the countdown thread. At 0 the button text
					// is restored and it can be tapped again; otherwise it shows the seconds left,
					// e.g. arg1 45 shows "45 秒后重试".
					if (msg.arg1 == 0) {
						registVertifyBtn.setText("获取验证码");
						registVertifyBtn.setClickable(true);
					} else {
						registVertifyBtn.setText(msg.arg1 + " 秒后重试");
					}
				}
					break;
				case ACTION_LOGIN_START: {

				}
					break;
				case ACTION_LOGIN_END: {
					if (msg.obj != null) {

						// Closes the loading dialog before any outcome, a server rejection
						// included.
						app78Dialog.cancel();

						String jsonStr = msg.obj.toString();
						JSONObject refreshJson = null;
						try {
							refreshJson = JSONObject.parseObject(jsonStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// An unparsable reply shows a toast, reports failure to the listener and
						// stops.
						if (refreshJson == null) {
							Util.showSToast(context, "登录失败");
							if (onUserLoginListener != null) {
								onUserLoginListener.onLoginFailed();
							}
							return;
						}

						String respondCode = refreshJson.getString("respondcode");

						// A reply that parses but has a code other than "1" shows the server's
						// responddesc and does not call the listener.
						if (!TextUtils.equals(respondCode, "1")) {
							String respondDesc = refreshJson.getString("responddesc");
							Util.showSToast(context, respondDesc);
							return;
						}

						String isUpLoad;
						String phoneNum;
						String nickname;
						String sex;
						String portrait;
						String preferences;
						// Clears the saved icon bitmap before the new profile is stored, so the
						// saveUserIconBitmap from the image load below holds the new user's icon.
						UserIconBitmapUtil.deleteUserIconBitmap();
						SharePreferenceUtil.setIsLogin(true);
						phoneNum = refreshJson.getString("phonenum");
						SharePreferenceUtil.setPhonenum(phoneNum);
						// Password login records the login phone as the last consult phone,
						// whereas the third-party path blanks it.
						SharePreferenceUtil.setLastConsultPhone(phoneNum);
						nickname = refreshJson.getString("nickname");
						SharePreferenceUtil.setNickname(nickname);
						sex = refreshJson.getString("sex");// 性别
						SharePreferenceUtil.setSex(sex);
						portrait = refreshJson.getString("portrait");// 头像
						SharePreferenceUtil.setPortrait(portrait);
						preferences = refreshJson.getString("preferences");// 特色
						SharePreferenceUtil.setPreferences(preferences);
						String anonymity = refreshJson.getString("anonymity");			
						String isHiddenBbsnote = refreshJson.getString("isHiddenBbsnote");
						String isHiddenShop = refreshJson.getString("isHiddenShop");
						String isHiddenConsult = refreshJson.getString("isHiddenConsult");
						String isBusiness = refreshJson.getString("isBussiness");
						isUpLoad = refreshJson.getString("status");
						String login_uuid = refreshJson.getString("uuid");
						String tongBaoSign = refreshJson.getString("tongbaoSign");
						SharePreferenceUtil.setIsTongBaoSign("1".equals(tongBaoSign));
						SharePreferenceUtil.setLoginUuid(login_uuid);
						SharePreferenceUtil.setIsUpLoad("1".equals(isUpLoad));
						SharePreferenceUtil.setIsBusiness("1".equals(isBusiness));
						SharePreferenceUtil.setIsShowMypost("1".equals(isHiddenBbsnote));
						SharePreferenceUtil.setIsShowMystore("1".equals(isHiddenShop));
						SharePreferenceUtil.setIsShowMyconsult("1".equals(isHiddenConsult));
						SharePreferenceUtil.setIsChecked("1".equals(anonymity));
						SharePreferenceUtil.setIntegral(refreshJson.getString("integral"));// 积分值
						SharePreferenceUtil.setUserid(refreshJson.getString("userid"));
						// A non-empty portrait URL has its disk-cache file removed and is fetched
						// again, and the loaded bitmap is then saved. The load is asynchronous, so
						// the listener below can fire before the bitmap is saved. An empty URL
						// stores an empty portrait.
						if (!TextUtils.isEmpty(refreshJson.getString("portrait"))) {
							// 删除头像缓存，每次登录都重新缓存一次
							File file = ImageLoader.getInstance().getDiskCache().get(refreshJson.getString("portrait"));
							if (file != null && file.exists()) {
								file.delete();
							}
							ImageLoader.getInstance().loadImage(refreshJson.getString("portrait"),
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											UserIconBitmapUtil.saveUserIconBitmap(loadedImage);
										}
									});
						} else {
							SharePreferenceUtil.setPortrait("");
						}
						if (onUserLoginListener != null) {
							onUserLoginListener.onLoginSuccess();
						}
						// Records a custom event with the user id after the listener has returned.
						CustomEventUtil.addEvent(context.getApplicationContext(), "23",
								refreshJson.getString("userid"));
					}
				}
					break;
				// saveSaveThird has already stored the profile, so only the listener is called;
				// unlike the QQ and WX cases, no toast is shown.
				case ACTION_XLWB_LOGIN_OK: {
					if (onUserLoginListener != null) {
						onUserLoginListener.onLoginSuccess();
					}
				}
					break;
				// Handles the reply to the code request. A blank reply toasts and the countdown
				// keeps running. A code other than "1" toasts, stops the countdown and re-enables
				// the button. A parse error toasts and leaves the countdown running. A "1" reply
				// or a null obj changes nothing.
				case ACTION_GET_VERTIFY_CODE_OK: {
					if (msg.obj != null) {
						String jsonStr = msg.obj.toString();
						if (jsonStr == null || "".equals(jsonStr)) {
							Util.showSToast(context, "获取失败");
							break;
						}
						try {
							if (!"1".equals(JSONObject.parseObject(jsonStr).getString("respondcode"))) {
								String disc = JSONObject.parseObject(jsonStr).getString("responddesc");
								Util.showSToast(context, disc);
								isTiming=false;
								registVertifyBtn.setText("获取验证码");
								registVertifyBtn.setClickable(true);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Util.showSToast(context, "获取失败,未知错误");
							break;
						}
					}
				}
					break;
				case ACTION_QQ_LOGIN_OK: {
					Util.showSToast(context, "登陆成功");
					if (onUserLoginListener != null) {
						onUserLoginListener.onLoginSuccess();
					}
				}
					break;
				case ACTION_OPERATE_CANCEL: {
					Util.showSToast(context, "操作取消");
				}
					break;
				case ACTION_WX_LOGIN_OK: {

					Util.showSToast(context, "登陆成功");
					if (onUserLoginListener != null) {
						onUserLoginListener.onLoginSuccess();
					}
				}
					break;
				// Handles the reply to the code check. Only respondcode "1" opens
				// NicknamePasswordActivity with the phonenum and vertifyCode fields saved at the
				// register tap. Blank, unparsable or other replies toast and stay on this panel.
				case ACTION_SEND_VERTIFY_CODE_OK: {
					if (msg.obj != null) {
						String jsonStr = msg.obj.toString();
						if (jsonStr == null || "".equals(jsonStr)) {
							Util.showSToast(context, "验证失败");
							break;
						}
						try {
							if (!"1".equals(JSONObject.parseObject(jsonStr).getString("respondcode"))) {
								String disc = JSONObject.parseObject(jsonStr).getString("responddesc");
								Util.showSToast(context, disc);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Util.showSToast(context, "验证失败");
							break;
						}
						Intent intent = new Intent(context, NicknamePasswordActivity.class);
						intent.putExtra("phonenum", phonenum);
						intent.putExtra("authcode", vertifyCode);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
					break;
				// Always closes the dialog. A String obj is shown as is. An Exception obj is
				// matched by its message text against three network cases, and any other message
				// shows nothing. A null obj, as from an exception with no message, shows no toast.
				case ACTION_EXCEPTION: {
					app78Dialog.cancel();
					if (msg.obj != null) {
						if (msg.obj instanceof Exception) {
							Exception e = (Exception) msg.obj;
							if (e.getMessage() != null) {
								if (e.getMessage().contains("net is not Active")) {
									Util.showSToast(context, "网络连接失败，请检查您的网络");
								} else if (e.getMessage().contains("connect time out")) {
									Util.showSToast(context, "登陆超时，请重试。");
								} else if (e.getMessage().contains("post error")) {
									Util.showSToast(context, "连接服务器失败");
								}
							}

						} else {
							Util.showSToast(context, msg.obj.toString());
						}
					}
				}
					break;
				// Any what without its own case, such as ACTION_REGISTER, only closes the dialog
				// if it is showing.
				default:
					if (app78Dialog.isShowing()) {
						app78Dialog.cancel();
					}
					break;
				}
			}
		};
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		// Reads both fields null-safely, then checks in order: empty phone, phone format, empty
		// password, network. The first failure shows a toast and returns.
		case R.id.right_login_login_btn: {
			String phonenum;
			String passwd;
			if (loginTeleEt.getText() == null) {
				phonenum = "";
			} else {
				phonenum = loginTeleEt.getText().toString();
			}
			if (loginPasswdEt.getText() == null) {
				passwd = "";
			} else {
				passwd = loginPasswdEt.getText().toString();
			}
			if (TextUtils.isEmpty(phonenum)) {
				Util.showSToast(context, "请输入手机号");
				return;
			} else if (!TextUtils.isDigitsOnly(phonenum) || phonenum.length() != 11 || (!phonenum.startsWith("13") && !phonenum.startsWith("14")
					&& !phonenum.startsWith("15") && !phonenum.startsWith("16") && !phonenum.startsWith("17") && !phonenum.startsWith("18") && !phonenum.startsWith("19"))) {
				Util.showSToast(context, "请输入正确手机号");
				return;
			} else if (TextUtils.isEmpty(passwd)) {
				Util.showSToast(context, "请输入密码");
				return;
			}

			// The request goes ahead if either ConnectivityUtil check passes; with neither, a
			// toast is shown and it stops.
			if (ConnectivityUtil.isEdgeActive() || ConnectivityUtil.isWiFiActive()) {

			} else {
				Util.showSToast(context, "网络连接失败，请检查您的网络");
				return;
			}
			final Map<String, String> param = new HashMap<String, String>();
			param.put("phonenum", phonenum);
			param.put("password", passwd);
			param.put("token", SharePreferenceUtil.getUmPushToken()); // 推送ID
			// 将软键盘隐藏
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			app78Dialog.showLoading("请稍后...");
			// The user can dismiss the dialog, and the reply is still handled when it arrives.
			app78Dialog.setCancelable(true);

			new Thread(new Runnable() {
				public void run() {
					try {
						viewHandler.sendEmptyMessage(ACTION_LOGIN_START);
						String jsonStr = "";

						jsonStr = HttpUtil.post("https://api.service.example/app_api/api/v1/my/login", param);
						// A null reply sends no message, so the handler never runs and the dialog
						// stays until it is dismissed.
						if (jsonStr != null) {
							Message msg = viewHandler.obtainMessage();
							msg.what = ACTION_LOGIN_END;
							msg.obj = jsonStr;
							viewHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The exception's message goes to ACTION_EXCEPTION, which closes the
						// dialog again on the handler's thread.
						app78Dialog.cancel();
						Message msg = viewHandler.obtainMessage();
						msg.what = ACTION_EXCEPTION;
						msg.obj = e.getMessage();
						viewHandler.sendMessage(msg);
					}
				}
			}).start();
		}

			break;
		case R.id.right_login_forgetpwd_tv:
			// This writes the phonenum field, because the login case's local ended with its block.
			// An empty phone skips both checks and opens RetrievePasswdActivity with an empty
			// extra. A filled one must pass the format and network checks first.
			phonenum = loginTeleEt.getText().toString();
			if (TextUtils.isEmpty(phonenum)) {
			} else if (!TextUtils.isDigitsOnly(phonenum) || phonenum.length() != 11
					|| (!phonenum.startsWith("13") && !phonenum.startsWith("14") && !phonenum.startsWith("15") && !phonenum.startsWith("16") && !phonenum.startsWith("17")
							&& !phonenum.startsWith("18") && !phonenum.startsWith("19"))) {
				Util.showSToast(context, "请填写正确的手机号");
				return;
			} else if (ConnectivityUtil.isEdgeActive() || ConnectivityUtil.isWiFiActive()) {
			} else {
				Util.showSToast(context, "网络连接失败，请检查您的网络");
				return;
			}
			Intent intent = new Intent(context, RetrievePasswdActivity.class);
			intent.putExtra("phonenum", phonenum);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.right_login_regist_tv:
			// Switches to the registration panel; right_regist_login_tv switches back.
			loginLl.setVisibility(View.GONE);
			registLl.setVisibility(View.VISIBLE);
			middleTitleTv.setText("新用户注册");
			break;
		case R.id.right_regist_vertify_btn:
			// Checks for an empty phone, the format and the network. It then disables the button
			// and starts two threads: a countdown and the code request.
			phonenum = registTeleEt.getText().toString();

			if (TextUtils.isEmpty(phonenum)) {
				Util.showSToast(context, "请填写手机号");
				return;
			}
			if (!TextUtils.isDigitsOnly(phonenum) || phonenum.length() != 11 || (!phonenum.startsWith("13") && !phonenum.startsWith("14")
					&& !phonenum.startsWith("15") && !phonenum.startsWith("16") && !phonenum.startsWith("17") && !phonenum.startsWith("18") && !phonenum.startsWith("19"))) {
				Util.showSToast(context, "请填写正确的手机号");
				return;
			}
			if (!ConnectivityUtil.isEdgeActive() && !ConnectivityUtil.isWiFiActive()) {
				Util.showSToast(context, "网络连接失败，请检查您的网络");
				return;
			}
			final Map<String, String> param = new HashMap<String, String>();
			param.put("phonenum", phonenum);
			registVertifyBtn.setClickable(false);
			isTiming = true;
			new Thread(new Runnable() {
				public void run() {
					try {
						// Sends 61 ticks, from 60 down to 0, one second apart. The button
						// re-enables about 60 seconds later unless isTiming is cleared first.
						int auth = 60;
						while (auth >= 0) {
							if (!isTiming) {
								break;
							}
							Message msg = viewHandler.obtainMessage();
							msg.what = ACTION_GET_VERTIFY_CODE;
							msg.arg1 = auth;
							viewHandler.sendMessage(msg);
							auth--;
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			new Thread(new Runnable() {
				public void run() {
					try {
						// The reply goes to ACTION_GET_VERTIFY_CODE_OK even if it is null; a null
						// obj there changes nothing.
						String jsonStr = HttpUtil.post("https://api.service.example/app_api/api/v1/authCode", param);
						Message msg = viewHandler.obtainMessage();
						msg.what = ACTION_GET_VERTIFY_CODE_OK;
						msg.obj = jsonStr;
						viewHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = viewHandler.obtainMessage();
						msg.what = ACTION_EXCEPTION;
						msg.obj = e.getMessage();
						viewHandler.sendMessage(msg);
					}
				}
			}).start();

			break;
		case R.id.right_regist_clauseChecker_cb:
			// Toggles acceptance. While it is unaccepted, the register button is not clickable and
			// is greyed out, so registering needs the box selected.
			if (registClauseCheckerCb.isSelected()) {
				registClauseCheckerCb.setSelected(false);
				registRegistBtn.setClickable(false);
				registRegistBtn.setTextColor(context.getResources().getColor(R.color.zz_light_gray5));
			} else {
				registClauseCheckerCb.setSelected(true);
				registRegistBtn.setClickable(true);
				registRegistBtn.setTextColor(context.getResources().getColor(R.color.white));
			}
			break;
		case R.id.right_regist_clauseShower_tv: {
			// Shows the agreement loaded in the constructor. Both the dialog's cancel callback and
			// a touch outside dismiss it.
			final RegisterDialog pmd = new RegisterDialog(context, "注册协议", agreement);
			pmd.setCanceledOnTouchOutside(true);
			pmd.setRegistercancle(new RegisterDialog.Registerlintenser() {
				public void cancle() {
					pmd.dismiss();
				}
			});
			pmd.show();
		}

			break;
		case R.id.right_regist_regist_btn:
			// Stores the phone and code in the fields read when the verification reply arrives.
			// The code is checked first. An empty phone then fails the format check, because
			// isDigitsOnly("") is true but its length 0 is not 11.
			phonenum = registTeleEt.getText().toString();
			vertifyCode = registVertifyEt.getText() == null ? "" : registVertifyEt.getText().toString();

			if (TextUtils.isEmpty(vertifyCode)) {
				Util.showSToast(context, "请填写验证码");
				return;
			}
			if (!TextUtils.isDigitsOnly(phonenum) || phonenum.length() != 11 || (!phonenum.startsWith("13") && !phonenum.startsWith("14")
					&& !phonenum.startsWith("15") && !phonenum.startsWith("16") && !phonenum.startsWith("17") && !phonenum.startsWith("18") && !phonenum.startsWith("19"))) {
				Util.showSToast(context, "请填写正确的手机号");
				return;
			}
			if (!ConnectivityUtil.isEdgeActive() && !ConnectivityUtil.isWiFiActive()) {
				Util.showSToast(context, "网络连接失败，请检查您的网络");
				return;
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						// The phone has passed the digit check above. The code is URL-encoded
						// because its format is never checked.
						String jsonStr = HttpUtil.get("https://api.service.example/app_api/api/v1/authCode?phonenum="
								+ phonenum + "&authcode=" + URLEncoder.encode(vertifyCode, "UTF-8"));
						Message msg = viewHandler.obtainMessage();
						msg.what = ACTION_SEND_VERTIFY_CODE_OK;
						msg.obj = jsonStr;
						viewHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = viewHandler.obtainMessage();
						msg.what = ACTION_EXCEPTION;
						msg.obj = e.getMessage();
						viewHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case R.id.right_regist_login_tv:
			registLl.setVisibility(View.GONE);
			loginLl.setVisibility(View.VISIBLE);
			middleTitleTv.setText("登录");
			break;
		case R.id.right_qqLogin_btn:
			// Each platform button passes its ACTION_ code. saveSaveThird uses it to pick the uid
			// key and as the what it sends on success.
			thirdPartyLogin(PlatformSignIn.QQ, ACTION_QQ_LOGIN_OK);
			break;
		case R.id.right_xlwbLogin_btn:
			thirdPartyLogin(PlatformSignIn.WEIBO, ACTION_XLWB_LOGIN_OK);
			break;
		case R.id.right_wxLogin_btn:
			thirdPartyLogin(PlatformSignIn.WECHAT, ACTION_WX_LOGIN_OK);
			break;
		}
	}

	/**
	 * 第三方登录：向平台要本机已登录的账号，再保存到服务器
	 */
	private void thirdPartyLogin(final String platform, final int callbackFlag) {
		// Only onSignedIn is handled. It forwards the platform and the returned uid, nickname and
		// portrait to saveSaveThird, which uploads them on its own thread.
		PlatformSignIn.signIn(context, platform, new PlatformSignIn.Callback() {
			public void onSignedIn(String uid, String nickname, String portrait) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("platform", platform);
				param.put("relevanceId", uid);
				param.put("nickname", nickname);
				param.put("portrait", portrait);
				saveSaveThird(param, callbackFlag);
			}
		});
	}

	public OnUserLoginListener getOnUserLoginListener() {
		return onUserLoginListener;
	}

	/**
	 * Set this before any login can finish. With no listener, results are only stored and shown as
	 * toasts.
	 */
	public void setOnUserLoginListener(OnUserLoginListener onUserLoginListener) {
		this.onUserLoginListener = onUserLoginListener;
	}

	/**
	 * 用户登录监听器
	 */
	public interface OnUserLoginListener {

		/** 登录成功 */
		public void onLoginSuccess();

		/** 登录失败 */
		public void onLoginFailed();

	}

}
