/*
 * Lets a signed-in user replace their phone number in two server round trips. The verify button
 * checks the typed number, starts a 60-second countdown thread and posts a request for an auth
 * code. The submit button then posts that code with the user id, the number and the login uuid.
 * Both worker threads report only through viewHandler, which runs on the main thread and updates
 * the button, shows toasts or shows the success dialog. isTiming, canSendVerify and phonenum are
 * shared across the threads and carry state from the first step to the second, so findView and
 * initHandler must run before init.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.zalvatec.android.modules.user.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号
 * 说明：这个类主要实现用户更改手机后，更改后台数据的功能
 *
 */
public class UpdatePhoneNum extends App78BaseActivity{
	
	/** 点击获取验证码时进行验证倒计时 */
	public static final int ACTION_GET_VERTIFY_CODE = 1;
	
	/**点击获取验证码后，返回正确的标识*/
	public static final int ACTION_GET_VERTIFY_CODE_OK = 6;
	
	/** 提交验证码后，返回的数据，以便正确处理*/
	public static final int ACTION_SEND_VERTIFY_CODE_OK = 9;
	
	/** 若网络异常进行异常捕获的处理值*/
	public static final int ACTION_EXCEPTION = 17;
	
	/**布局中用到的标题显示图像*/
	private ImageView tittleIv;
	
	/**布局中用到的标题显示文本*/
	private TextView title_middle_tv;
	
	/**用户输入的需要变更到新的手机号*/
	private ClearEditText2 registTeleEt;
	
	/** 用户输入的验证码*/
	private ClearEditText2 vertifyEt;
	
	/** 提交验证码，完成手机号验证*/
	private TextView submit;
	
	/** 获取验证码*/
	private Button verifyBtn;
	
	/** 设置倒计时标记变量*/
	boolean isTiming = false;
	
	/**
	 * Set to true only when the code request answers with respondcode "1"; until then submit
	 * refuses with a toast.
	 */
	boolean canSendVerify = false;
	
	/** 用户输入的验证码*/
	private String vertifyCode;
	
	/** 用户图入的手机电话号码*/
	private String phonenum;
	
	/** handler 消息监听器*/
	private Handler viewHandler;
	
	/**用来创建验证时，所需的具体HashMap数据类型所的参数集合params*/
	private Map<String, String> params = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 创建无标题栏布局
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A window feature must be requested before any content is set, so requestWindowFeature
		// has to stay ahead of setContentView.
		setContentView(R.layout.user_update_phonenum);
		super.onCreate(savedInstanceState);
		
		findView();
		initHandler();
		// 需要放在 findView和initHandler之后
		init();
	
	}

	/**
	 * 初始化获取控件
	 */
	@Override
	protected void findView() {
		verifyBtn = (Button) findViewById(R.id.vertify_btn);
		vertifyEt = (ClearEditText2) findViewById(R.id.vertify_et);
		registTeleEt=(ClearEditText2) findViewById(R.id.updatetel_et);
		//完成
		submit = (TextView) findViewById(R.id.update_phonenum_tv);
		title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);
		title_middle_tv.setText("变更手机号");
		// 返回
		tittleIv = (ImageView) findViewById(R.id.title_left_iv);
	}

	@Override
	protected void loadData() {
		
	}

	/**
	 * 通过此方法进行点击事件的初始,并根据初始后的服务器数据返回情况，使用Handler实现对外界操作的响应
	 */
	@Override
	protected void init() {
		
		/**
		 * 返回键--隐藏软键盘并返回
		 */
		tittleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				Util.hideSoftKeyboard(UpdatePhoneNum.this,registTeleEt);
				returnHook();
			}
		});
		
		/**
		 * 当用户输入正确的手机号，在点击验证码按钮时，开启一个倒计时的进程，同时开启一个子线程享发服务
		 */
		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field because the submit request and the success dialog both read this
				// number later.
				phonenum = registTeleEt.getText().toString();
				// 判断手机号是否合法
				if (TextUtils.isEmpty(phonenum)) {
					Util.showSToast(UpdatePhoneNum.this, "请填写手机号");
				} else if(!TextUtils.isDigitsOnly(phonenum) || phonenum.length() != 11
						|| (!phonenum.startsWith("13") && !phonenum.startsWith("14") && !phonenum.startsWith("15") && !phonenum.startsWith("16")&& !phonenum.startsWith("17") && !phonenum.startsWith("18") && !phonenum.startsWith("19"))) {
					Util.showSToast(UpdatePhoneNum.this, "请填写正确的手机号");
				}else {
					if (ConnectivityUtil.isEdgeActive() || ConnectivityUtil.isWiFiActive()) {
						// 填写正确的手机号，同时获得了网络，所以开始开启倒计时，以获取服务端返回的数据
						params.clear();
						params.put("userid", SharePreferenceUtil.getUserid());
						params.put("phonenum", phonenum);
						// Disabled at once; only a countdown message with arg1 0, or a failed
						// server answer, makes it clickable again.
						verifyBtn.setClickable(false);
						isTiming = true;
						// 进行计时线程控制
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Sends arg1 values 60 down to 0 one second apart, 61 messages in
								// all, and the last one restores the label. If isTiming is cleared
								// first, the loop stops without sending 0, so whoever clears it
								// must restore the button itself.
								int i = 60;
								try {
									while (i >= 0 && isTiming) {
										Message msg = viewHandler.obtainMessage();
										msg.what = ACTION_GET_VERTIFY_CODE;
										msg.arg1 = i;
										viewHandler.sendMessage(msg);
										Thread.sleep(1000);
										i--;
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
						// 请求发送验证码
						new Thread(new Runnable() {
							public void run() {
								try {
									// A blocking network call, which is why it runs on this worker
									// thread; the raw response string travels to the handler in
									// msg.obj.
									String entity = HttpUtil.post("https://api.example/phone_api/api/v1/authCode/getPhoneAuth", params);
									// 将获取到的数据封装到Message
									Message msg = viewHandler.obtainMessage();
									msg.what = ACTION_GET_VERTIFY_CODE_OK;
									msg.obj = entity;
									viewHandler.sendMessage(msg);
								}catch (Exception e) {
									e.printStackTrace();
									// Stops the countdown and sends a 0 tick so the button comes
									// back at once, then passes the exception text on for a toast.
									isTiming = false;
									viewHandler.sendMessage(viewHandler.obtainMessage(ACTION_GET_VERTIFY_CODE, 0, 0));
									Message msg = viewHandler.obtainMessage();
									msg.what = ACTION_EXCEPTION;
									msg.obj = e.getMessage();
									viewHandler.sendMessage(msg);
								} 							
							}
						}).start();
					}else {
						Util.showSToast(UpdatePhoneNum.this, "网络连接失败，请检查您的网络");
					}
				}
			}
		});
		
		/**
		 * 点击完成，实现提交——点击提交，相当于点击此按钮，提交验证码给服务端验证，然后根据返回结果进行处理
		 */
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against getText returning null, so the empty check below also covers that
				// case.
				vertifyCode = vertifyEt.getText() == null ? "" : vertifyEt.getText().toString();
				if (TextUtils.isEmpty(vertifyCode)) {
					Util.showSToast(UpdatePhoneNum.this, "请填写验证码");
				}else if (!canSendVerify) {
					Util.showSToast(UpdatePhoneNum.this, "请先获取验证码");
				}else if (ConnectivityUtil.isEdgeActive() || ConnectivityUtil.isWiFiActive()) {
					//将用户输入的手机号与验证码提交到服务端，进行验证，并将返回数据通过Handler下发，进行界面的相关处理
					new Thread(new Runnable() {	
						@Override
						public void run() {
							try {
								// A fresh local map hides the field of the same name, so this
								// request shares no map with the code request.
								Map<String,String> params = new HashMap<String, String>();
								params.put("userid", SharePreferenceUtil.getUserid());//账号id
								params.put("phonenum", phonenum);//新的手机号
								params.put("authcode", vertifyCode);//验证吗
								params.put("uuid", SharePreferenceUtil.getLoginUuid());
								String entity = HttpUtil.post("https://api.example/phone_api/api/v1/authCode/updatePhoneAuth/uuid", params);
								// 将获取到的数据封装到Message
								Message msg = viewHandler.obtainMessage();
								msg.what = ACTION_SEND_VERTIFY_CODE_OK;
								msg.obj = entity;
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
				}else {
					Util.showSToast(UpdatePhoneNum.this, "网络连接失败，请检查您的网络");
				}
			}
		});	
	}

	/**
	 * 用来接收从子线程传递过来数据——通过不同的返回数据进行相关的界面处理与展示
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs there and may touch views
		// that the worker threads must not touch.
		viewHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ACTION_GET_VERTIFY_CODE:
					// 0 marks the end of the countdown, whether it ran out or was cut short by a
					// failure.
					if (msg.arg1 == 0) {
						verifyBtn.setText("获取验证码");
						verifyBtn.setClickable(true);
					}else {
						verifyBtn.setText(msg.arg1 + " 秒后重试");
						verifyBtn.setClickable(false);		
					}
					
					break;
				case ACTION_GET_VERTIFY_CODE_OK:
					if (msg.obj != null) {
						String entity = msg.obj.toString();
						if (entity != null && !"".equals(entity)) {
							try {
								// A respondcode of "1" unlocks submit and lets the countdown keep
								// running. Any other code shows responddesc and cancels the
								// countdown so the user can ask again. A response that fails to
								// parse shows a generic toast and leaves the countdown running.
								if ("1".equals(JSONObject.parseObject(entity).getString("respondcode"))) {
									canSendVerify =true;
								}else {
									String disc = JSONObject.parseObject(entity).getString("responddesc");
									Util.showSToast(UpdatePhoneNum.this,disc);
									isTiming = false;
									verifyBtn.setText("获取验证码");
									verifyBtn.setClickable(true);
									return;
								}	
							} catch (Exception e) {
								e.printStackTrace();
								Util.showSToast(UpdatePhoneNum.this, "获取失败,未知错误");
							}
							return;
						}else {
							Util.showSToast(UpdatePhoneNum.this, "获取失败");
						}
					}
					break;
				case ACTION_SEND_VERTIFY_CODE_OK:
					if (msg.obj != null) {
						String entity = msg.obj.toString();
						if (entity != null && !"".equals(entity)) {
							try {
							if ("1".equals(JSONObject.parseObject(entity).getString("respondcode"))) {
								// The stored phone number is updated only when the user confirms
								// the dialog. At that point the last consult phone is cleared, the
								// activity closes and the keyboard is hidden.
								AlertDialog.Builder diaglog = new AlertDialog.Builder(UpdatePhoneNum.this);
								diaglog.setTitle("恭喜您，手机号变更成功！");
								diaglog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										SharePreferenceUtil.setPhonenum(phonenum);
										SharePreferenceUtil.setLastConsultPhone("");
										finish();
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
										imm.hideSoftInputFromWindow(verifyBtn.getWindowToken(), 0);  
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								});
								diaglog.show();
							}else {
								// On a rejected code, canSendVerify stays true, so the user can
								// correct the code and submit again without requesting a new one.
								String disc = JSONObject.parseObject(entity).getString("responddesc");
								Util.showSToast(UpdatePhoneNum.this,disc);
								return;
							}			
							} catch (Exception e) {
								e.printStackTrace();
								Util.showSToast(UpdatePhoneNum.this, "验证失败");
							}
						}else {
							Util.showSToast(UpdatePhoneNum.this, "验证失败");
						}
					}
					break;
				
				case ACTION_EXCEPTION:
					// e.getMessage() may be null, in which case no toast is shown.
					if (msg.obj != null) {
						Util.showSToast(UpdatePhoneNum.this,msg.obj.toString());
					}
					break;
				}
			}
		};
	}
}
