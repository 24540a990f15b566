/*
 * Screen that binds a phone number to the logged-in user in two server steps: requesting a
 * verification code, then submitting that code. Click handlers validate input and start background
 * threads that post HTTP requests; results return as Message objects to a Handler built on the
 * main thread, which updates views and, on success, opens SetPasswdActivity with the phone, code
 * and launch extras. A 60-second countdown thread shares the isTiming flag and timingRound counter
 * with that handler so that stale countdowns are ignored.
 */
package com.zalvatec.android.modules.project;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.ConnectivityUtil;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.ClearEditText2;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.activity.LoginActivity;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends App78BaseActivity {

	private ImageView title_left_iv;
	private TextView title_middle_tv;
	private Button verifyBtn, submitBtn;
	private ClearEditText2 phoneEt, verifyEt;
	private Handler viewHandler;
	private String phonenum;
	private String vertifyCode;
	private String to;
	private String from;
	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without a login the screen redirects and finishes before setContentView, so views and
		// viewHandler stay null and none of the setup below runs.
		if (!SharePreferenceUtil.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// to, from and pid are used nowhere else except to be forwarded unchanged to
					// SetPasswdActivity in the success branch of handleMessage.
					to = bundle.getString("to");
					from = bundle.getString("from");
					pid = bundle.getString("pid");
				}
			}
			setContentView(R.layout.activity_bindphone);
			findView();
			init();
			// viewHandler is created last, but only threads started by later clicks use it, so it
			// exists before any message is sent.
			initHandler();

		}
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void findView() {
		title_left_iv = (ImageView) findViewById(R.id.title_left_iv);
		title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);
		title_middle_tv.setText("绑定手机号");
		phoneEt = (ClearEditText2) findViewById(R.id.bind_phone_tele_et);
		verifyEt = (ClearEditText2) findViewById(R.id.bind_phone_vertify_et);
		verifyBtn = (Button) findViewById(R.id.bind_phone_vertify_btn);
		submitBtn = (Button) findViewById(R.id.bind_phone_regist_btn);
	}

	@Override
	protected void init() {
		title_left_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.hideSoftKeyboard(BindPhoneActivity.this, phoneEt);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phonenum = phoneEt.getText().toString();
				// A number passes only if it is exactly 11 digits and starts with 13 through 19:
				// 13812345678 passes, 12812345678 fails on its prefix, and 1381234567 fails on
				// length.
				if (TextUtils.isEmpty(phonenum)) {
					Util.showSToast(BindPhoneActivity.this, "请填写手机号");
				} else if (!TextUtils.isDigitsOnly(phonenum) || phonenum.length() != 11
						|| !(phonenum.startsWith("13") || phonenum.startsWith("14") || phonenum.startsWith("15") || phonenum.startsWith("16") || phonenum.startsWith("17") || phonenum
								.startsWith("18") || phonenum.startsWith("19"))) {
					Util.showSToast(BindPhoneActivity.this, "请填写正确的手机号");
				} else {
					// Either a mobile-data or a Wi-Fi connection is enough; with neither, no
					// request is sent and the countdown never starts.
					if (!ConnectivityUtil.isEdgeActive() && !ConnectivityUtil.isWiFiActive()) {
						Util.showSToast(BindPhoneActivity.this, "网络连接失败，请检查您的网络");
					} else {
						// Declared final so the request thread's anonymous Runnable can capture
						// it.
						final Map<String, String> param = new HashMap<String, String>();
						param.put("phonenum", phonenum);
						param.put("userid", SharePreferenceUtil.getUserid());
						// The button stays unclickable until the countdown reaches 0, the server
						// answers with a respondcode other than "1", or the request throws.
						verifyBtn.setClickable(false);
						isTiming = true;
						// Each press takes a new round number; a countdown thread from an earlier
						// press sees round != timingRound and stops, and the handler drops its
						// queued ticks, so only the newest countdown drives the button text.
						final int round = ++timingRound;
						// 60 秒倒计时，每秒刷新一次按钮文字
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// Sends 61 ticks, from 60 down to 0, one second apart; arg1
									// carries the seconds left and arg2 the round.
									for (int i = 60; i >= 0; i--) {
										if (!isTiming || round != timingRound) {
											break;
										}
										Message msg = viewHandler.obtainMessage();
										msg.what = 1;
										msg.arg1 = i;
										msg.arg2 = round;
										viewHandler.sendMessage(msg);
										Thread.sleep(1000);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

						}).start();

						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									String url = "https://api.example/app_api/api/v1/authCode/binding/getPhoneAuth";
									// HttpUtil.post does blocking network I/O, which is why it
									// runs on this worker thread; the response text goes to case 6
									// of the handler.
									String entity = HttpUtil.post(url, param);
									Message msg = viewHandler.obtainMessage();
									msg.what = 6;
									msg.obj = entity;
									viewHandler.sendMessage(msg);
								} catch (Exception e) {

									e.printStackTrace();
									// 请求失败时停止倒计时，可以重新获取
									viewHandler.post(new Runnable() {
										@Override
										public void run() {
											isTiming = false;
											verifyBtn.setText("获取验证码");
											verifyBtn.setClickable(true);
										}
									});
									Message msg = viewHandler.obtainMessage();
									msg.what = 10;
									// Case 10 shows the exception message as a toast, and shows
									// nothing when the message is null.
									msg.obj = e.getMessage();
									viewHandler.sendMessage(msg);
								}
							}
						}).start();
					}
				}

			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phonenum = phoneEt.getText().toString();
				vertifyCode = verifyEt.getText() == null ? "" : verifyEt.getText().toString();
				// Only the code is checked for emptiness; an empty phone number passes
				// isDigitsOnly but fails the length test, so it gets the wrong-number toast.
				if (TextUtils.isEmpty(vertifyCode)) {
					Util.showSToast(BindPhoneActivity.this, "请填写验证码");
				} else if (!TextUtils.isDigitsOnly(phonenum) || phonenum.length() != 11
						|| !(phonenum.startsWith("13") || phonenum.startsWith("14") || phonenum.startsWith("15") || phonenum.startsWith("16") || phonenum.startsWith("17") || phonenum
								.startsWith("18") || phonenum.startsWith("19"))) {
					Util.showSToast(BindPhoneActivity.this, "请填写正确的手机号");
				} else {
					if (!ConnectivityUtil.isEdgeActive() && !ConnectivityUtil.isWiFiActive()) {
						Util.showSToast(BindPhoneActivity.this, "网络连接失败，请检查您的网络");
					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// The thread reads the phonenum and vertifyCode fields when it
									// runs, not values copied at click time.
									Map<String, String> param = new HashMap<String, String>();
									param.put("phonenum", phonenum);
									param.put("authcode", vertifyCode);
									param.put("userid", SharePreferenceUtil.getUserid());
									String url = "https://api.example/app_api/api/v1/authCode/binding/updatePhoneAuth";
									String entity = HttpUtil.post(url, param);
									Message msg = viewHandler.obtainMessage();
									msg.what = 9;
									msg.obj = entity;
									viewHandler.sendMessage(msg);
								} catch (Exception e) {

									e.printStackTrace();
									Message msg = viewHandler.obtainMessage();
									msg.what = 10;
									msg.obj = e.getMessage();
									viewHandler.sendMessage(msg);
								}
							}
						}).start();
					}
				}

			}
		});
	}

	/**
	 * Volatile because the main thread writes these and the countdown thread reads them.
	 */
	volatile boolean isTiming = false;
	private volatile int timingRound = 0;

	@Override
	@SuppressLint("HandlerLeak")
	protected void initHandler() {
		// The no-argument Handler binds to the Looper of the thread that creates it, here the main
		// thread, so handleMessage may touch views.
		viewHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 6:
					// 获取验证码请求返回
					if (msg.obj != null) {
						String entity = msg.obj.toString();
						if (entity != null && !"".equals(entity)) {
							try {
								// Only respondcode "1" counts as success; then nothing is shown
								// and the countdown keeps running, while any other code shows
								// responddesc and re-enables the button at once.
								if (!"1".equals(JSONObject.parseObject(entity).getString("respondcode"))) {
									String disc = JSONObject.parseObject(entity).getString("responddesc");
									Util.showSToast(BindPhoneActivity.this, disc);
									isTiming = false;
									verifyBtn.setText("获取验证码");
									verifyBtn.setClickable(true);
								}
							} catch (Exception e) {
								// A parse failure shows a toast but leaves the countdown running
								// and the button disabled.
								e.printStackTrace();
								Util.showSToast(BindPhoneActivity.this, "获取失败,未知错误");
							}
						} else {
							Util.showSToast(BindPhoneActivity.this, "获取失败");
						}
					}
					break;
				case 9:
					// 验证请求返回
					if (msg.obj != null) {
						String entity = msg.obj.toString();
						if (entity != null && !"".equals(entity)) {
							try {
							// On "1" the next screen receives the phone, the code and the launch
							// extras; this activity is not finished and stays on the back stack.
							if (!"1".equals(JSONObject.parseObject(entity).getString("respondcode"))) {
								String disc = JSONObject.parseObject(entity).getString("responddesc");
								Util.showSToast(BindPhoneActivity.this, disc);
							} else {
								Intent intent = new Intent(BindPhoneActivity.this, SetPasswdActivity.class);
								Bundle b = new Bundle();
								b.putString("phonenum", phonenum);
								b.putString("from", from);
								b.putString("to", to);
								b.putString("pid", pid);
								b.putString("authcode", vertifyCode);
								intent.putExtras(b);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
							} catch (Exception e) {
								e.printStackTrace();
								Util.showSToast(BindPhoneActivity.this, "验证失败,未知错误");
							}
						} else {
							Util.showSToast(BindPhoneActivity.this, "验证失败");
						}
					}
					break;
				case 1:
					// Drops ticks from a cancelled or superseded countdown; for example, a tick
					// with arg2 1 that arrives after a second press has set timingRound to 2 is
					// ignored.
					if (!isTiming || msg.arg2 != timingRound) {
						break;
					}
					// At 0 the button resets; any other value shows the seconds left, so arg1 45
					// gives "45 秒后重试".
					if (msg.arg1 == 0) {
						verifyBtn.setText("获取验证码");
						verifyBtn.setClickable(true);
					} else {
						verifyBtn.setText(msg.arg1 + " 秒后重试");
					}
					break;
				case 8:
					Util.showSToast(BindPhoneActivity.this, "操作取消");
					break;
				case 10:
					if (msg.obj != null) {
						Util.showSToast(BindPhoneActivity.this, msg.obj.toString());
					}
					break;
				default:
					break;
				}
			};
		};
	}

}
