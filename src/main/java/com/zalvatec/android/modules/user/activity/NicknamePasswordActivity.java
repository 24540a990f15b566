/*
 * Runs the last step of phone registration. It takes the phone number and verification code from
 * the launching intent, checks the nickname and password, and posts them with device details on a
 * worker thread. It then passes the outcome to a main-thread Handler as message 1 for success or 2
 * for failure. The submitting flag is set before the thread starts and cleared only by a failure
 * message, so only one request can be in flight at a time.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.application.App78Application;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.utils.TaskUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置昵称、密码页面
 */
public class NicknamePasswordActivity extends App78BaseActivity {

	private ImageView back;
	private TextView title;
	private TextView nextBtn;
	private EditText nickNameEt;
	private EditText passwordEt;
	/**
	 * Filled from the "phonenum" and "authcode" extras; if the intent has no extras, both are sent
	 * to the server as null.
	 */
	private String phonenum;
	private String userid;
	private String vertifyCode;
	/**
	 * Guards against double taps on the finish button; read and written only on the main thread.
	 */
	private boolean submitting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nickname_password);
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null){
			phonenum = intent.getExtras().getString("phonenum");
			vertifyCode = intent.getExtras().getString("authcode");
		}
		findView();
		init();
	}

	@Override
	protected void initHandler() {}

	@Override
	protected void findView() {
		nextBtn = (TextView) findViewById(R.id.next_tv);
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		nextBtn.setText("完成");
		title.setText("设置密码");
		back.setVisibility(View.GONE);
		nickNameEt = (EditText) findViewById(R.id.nnps_email_et);
		passwordEt = (EditText) findViewById(R.id.nnps_password_et);
	}

	@Override
	protected void init() {
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// check() shows a toast for the first rule that fails. An exception from
					// check() lands in the outer catch with submitting still false, so the user
					// can tap again.
					if(!submitting && check()){
						submitting = true;
						// 在后台线程提交注册请求
						new Thread(){
							@Override
							public void run() {
								super.run();
								// Captured separately so the same trimmed nickname that was sent
								// is the one stored locally on success.
								String nickname = nickNameEt.getText().toString().trim();
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("nickname", nickNameEt.getText().toString().trim());
								params.put("password", passwordEt.getText().toString().trim());
								params.put("phonenum",  phonenum);
								params.put("channel", TaskUtil.getDefaultChannel(NicknamePasswordActivity.this));
								params.put("version", PackageUtil.getAppVersionName());
								params.put("deviceId", SharePreferenceUtil.getPostDeviceId());
								params.put("authcode", vertifyCode);
								params.put("token", SharePreferenceUtil.getUmPushToken());
								try {
									// The server signals success only with a respondcode of "1".
									// Any other code sends message 2 with no payload. A thrown
									// exception, including a null parse result, sends message 2
									// carrying the exception.
									JSONObject jo = JSON.parseObject(HttpUtil.post("https://api.appservice.example/78_api/api/v1/my/profile/uuid", params));
									String result = (String) jo.get("respondcode");
									if ("1".equals(result)) {
										userid = (String) jo.get("userid");
										SharePreferenceUtil.setUserid(userid);
										SharePreferenceUtil.setNickname(nickname);
										// 将用户的积分设为0
										SharePreferenceUtil.setIntegral("0");
										SharePreferenceUtil.setPhonenum(phonenum);
										SharePreferenceUtil.setIsLogin(true);
										SharePreferenceUtil.setIsUpLoad(false);
										SharePreferenceUtil.setIsBusiness(false);
										authHandler.sendEmptyMessage(1);
										CustomEventUtil.addEvent(getApplicationContext(), "22", userid);
									} else {
										authHandler.sendEmptyMessage(2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = Message.obtain();
									msg.what = 2;
									msg.obj = e;
									authHandler.sendMessage(msg);
								}
							}
						}.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * that thread and may touch views and the submitting flag.
	 */
	@SuppressLint("HandlerLeak")
	private Handler authHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Util.showSToast(getApplicationContext(), "注册成功");
				// Also closes the login screen, so once registered the user does not return to it.
				App78Application.getInstance().finishActivity(LoginActivity.class.getName());
				finish();
				break;
			case 2: 
				// Cleared only on failure to allow a retry; on success the activity finishes
				// instead.
				submitting = false;
				// An exception whose text mentions the inactive network shows the network toast;
				// any other failure shows "注册失败".
				if(msg.obj != null && msg.obj instanceof Exception) {
					Exception ex = (Exception) msg.obj;
					if(ex.getMessage() != null && ex.getMessage().contains("net is not Active")) {
						Util.showSToast(getApplicationContext(), "网络连接失败，请检查您的网络");
					} else {
						Util.showSToast(getApplicationContext(), "注册失败");
					}
				}else {
					Util.showSToast(getApplicationContext(), "注册失败");
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Rules apply in order. The nickname must be non-empty, made of CJK characters, letters,
	 * digits or underscore, and at most 20 GBK bytes. The password must be 6 to 20 characters from
	 * the allowed set. For example, "张三ab" is 2×2+2 = 6 bytes and passes, while 11 CJK characters
	 * give 22 bytes and fail. A nickname of just "_" passes the pattern but is rejected after the
	 * password length check.
	 */
	private boolean check() throws Exception{
		boolean result = false;
		String nnstr = nickNameEt.getText().toString().trim();//用户名
		String psstr = passwordEt.getText().toString().trim();//密码
		String validate = "^[\u4E00-\u9FA5_a-zA-Z0-9]+$";
		// Spaces are not in this class, so an inner space fails the match; leading and trailing
		// spaces are already removed by trim().
		String validate2 = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？A-Za-z0-9_]+";
		Pattern p = Pattern.compile(validate);
		Matcher m = p.matcher(nnstr);
		Pattern p2 = Pattern.compile(validate2);
		Matcher m2 = p2.matcher(psstr);
		if ("".equals(nnstr)) {
			Util.showSToast(getApplicationContext(), "昵称不能为空");
		} else if (!m.matches()) {
			Util.showSToast(getApplicationContext(), "昵称只能输入汉字、字母、数字及下划线");
		} else if (nnstr.getBytes("GBK").length > 20) {
			Util.showSToast(getApplicationContext(), "昵称不能大于20个字符");
		} else if ("".equals(psstr)||psstr.length()<6) {
			Util.showSToast(getApplicationContext(), "密码不能为空或小于6位");
		} else if ("_".equals(nnstr)) {
			Util.showSToast(getApplicationContext(), "用户名格式错误");
		} else if (psstr.length()>20) {
			Util.showSToast(getApplicationContext(), "密码不能大于20位");
		}else if (!m2.matches()) {
			Util.showSToast(getApplicationContext(), "密码只能输入字母、数字、下划线和特殊字符");
		}else{
			result = true;
		}
		return result;
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
