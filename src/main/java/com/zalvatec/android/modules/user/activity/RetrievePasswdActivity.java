/*
 * Lets a user who forgot the password request a verification code for a phone number, then submit
 * that code to move on to the password-update screen. The two button listeners check the number is
 * exactly eleven digits and then run the network calls on background threads. Those threads post
 * their results to a Handler, which runs on the main thread, updates the views and parses the JSON
 * replies. A Timer drives a 60-second countdown on the send-code button, with the seconds left
 * stored in the button's tag, which the timer task reads and the Handler writes. Once the check
 * reply succeeds, the password taken from the send-code reply, the phone number and the code are
 * passed to UpdatePasswdActivity.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.widget.ClearEditText2;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户中心模块_忘记密码界面
 *
 */
public class RetrievePasswdActivity extends App78BaseActivity {
	
	private TextView titleMidTv;
	private ImageView titleLeftIv;
	private Button CommitBtn;
	//加载中的Dialog
	private AlertDialog dialog;
	//登录进度条动画
	private Animation loginAnim;
	//dialog上的图标
	private ImageView loadIv;
	//手机号输入框，验证码输入框
	private ClearEditText2 phonenumEt, tempPwdEt;
	
	private String phonenum;
	private String vertifyCode; 
	private Button tempPwdBtn;
	/**
	 * Created anew on each send-code request, and cancelled from the Handler when the server
	 * rejects that request.
	 */
	Timer timer;
	
	/**
	 * Filled from the user object in a successful send-code reply and forwarded to the update
	 * screen; it stays null until such a reply arrives.
	 */
	private String oldPwd;
	boolean isTiming = false;
	/**
	 * Message codes that the timer ticks and worker threads put in msg.what; the Handler switches
	 * on them.
	 */
	static final int ACTION_LOGIN_START = 1;
	static final int ACTION_LOGIN_END = 2;
	static final int ACTION_RETRIEVE_START = 3;
	static final int ACTION_RETRIEVE_END = 4;
	static final int ACTION_EXCEPTION = 5;
	static final int ACTION_GET_PWD_END = 6;
	public static final int ACTION_SEND_VERTIFY_CODE_OK = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_forgetpwd);

		// Order matters: init fills the phone field and registers listeners that use the views
		// looked up here.
		findView();
		init();
		initHandler();
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void findView(){
		titleMidTv = (TextView)findViewById(R.id.title_middle_tv);
		titleLeftIv = (ImageView)findViewById(R.id.title_left_iv);
		titleMidTv.setText("忘记密码");
		
		CommitBtn = (Button)findViewById(R.id.forget_login_btn);
		phonenumEt = (ClearEditText2)findViewById(R.id.temp_login_tele_et);
		tempPwdEt = (ClearEditText2)findViewById(R.id.temp_pwd_et);
		tempPwdBtn = (Button)findViewById(R.id.temp_pwd_btn);
		
		// The spinning icon for the loading dialog; the animation is restarted each time the
		// dialog shows.
		loginAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.update_loading_progressbar_anim);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_dialog, null);
		loadIv = (ImageView)view.findViewById(R.id.loading_iv);
		loadIv.setAnimation(loginAnim);
		// Not cancelable, so the back key cannot dismiss it; it closes only through cancel() in
		// the Handler.
		dialog = new AlertDialog.Builder(this).setCancelable(false).setView(view).create();
	}

	private void registListener() {
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				loginAnim.reset();
				loginAnim.start();
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				loginAnim.cancel();
			}
		});
		
		titleLeftIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnHook();
			}
		});
		
		// 发送验证码操作
		tempPwdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Read on every click so that edits made after an earlier request are used.
				phonenum = phonenumEt.getText()==null?"":phonenumEt.getText().toString();
				
				if (TextUtils.isEmpty(phonenum)) {
					Util.showSToast(getApplicationContext(), "请输入手机号");
				} else if(!TextUtils.isDigitsOnly(phonenum) || phonenum.length() != 11){
					Util.showSToast(getApplicationContext(), "请输入正确的手机号");
				} else {
					
					Util.showSToast(getApplicationContext(), "正在获取，请稍后");
					
					timer = new Timer();
					
					// The tag holds the seconds left as a string, so the countdown lives on the
					// button itself. Turning off clicks blocks a second request while the
					// countdown runs.
					tempPwdBtn.setTag("60");
					tempPwdBtn.setClickable(false);
					
					// Fires at once and then every 1000 ms. The first tick reads 60 and posts 59,
					// and the Handler writes 59 back to the tag. When the tag reaches 0, the next
					// tick posts -1, which the Handler treats as a reset, and the timer stops.
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							int leftTime = Integer.parseInt(tempPwdBtn.getTag().toString());
							
							Message msg = handler.obtainMessage();
							if (leftTime <= 0) {
								
								msg.what = RetrievePasswdActivity.ACTION_RETRIEVE_START;
								msg.arg1 = -1;
								handler.sendMessage(msg);
								
								timer.cancel();
			
							} else {
								
								msg.what = RetrievePasswdActivity.ACTION_RETRIEVE_START;
								msg.arg1 = leftTime - 1;
								handler.sendMessage(msg);
							}
						}
					}, 0l, 1000l);
					
					// Runs the request off the main thread; the reply text, or the exception
					// message, goes back to the Handler in msg.obj.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							try {
								String entity = HttpUtil
										.get("https://api.shop.example/78_api/api/v1/my/password/temporary/www?phonenum="
												+ phonenum + "&type=1");
								
								msg.what = ACTION_RETRIEVE_END;
								msg.obj = entity;
								handler.sendMessage(msg);
								
							} catch (Exception e) {
								e.printStackTrace();
								msg.what = ACTION_EXCEPTION;
								msg.obj = e.getMessage();
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		});
		
		// 提交验证码操作
		CommitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = 
						(InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the fields are validated and any toast is shown.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				phonenum = phonenumEt.getText()==null?"":phonenumEt.getText().toString();
				vertifyCode = tempPwdEt.getText()==null?"":tempPwdEt.getText().toString();
				
				if (TextUtils.isEmpty(phonenum)) {
					Util.showSToast(getApplicationContext(), "请输入手机号");
				} else if(!TextUtils.isDigitsOnly(phonenum) || phonenum.length() != 11){
					Util.showSToast(getApplicationContext(), "请输入正确的手机号");
				} else {
					
					// The code is only checked for emptiness here; whether it is correct is
					// decided by the server's reply.
					if (TextUtils.isEmpty(vertifyCode)) {
						Util.showSToast(getApplicationContext(), "请输入验证码");
					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// 校验验证码
								try {
									
									// The phone number and code are sent as the fields phonenum
									// and authcode; the raw reply is handed to the Handler
									// unparsed.
									Map<String, String> params = new HashMap<String, String>();
									params.put("phonenum", phonenum);
									params.put("authcode", vertifyCode);
									
									String entity = HttpUtil.post("https://api.shop.example/78_api/api/"
											 + "v1/my/password/temporary/check", params);
									Message msg = handler.obtainMessage();
									msg.what = ACTION_SEND_VERTIFY_CODE_OK;				
									msg.obj = entity;
									handler.sendMessage(msg);
									
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = handler.obtainMessage();
									msg.what = ACTION_EXCEPTION;
									msg.obj = e.getMessage();
									handler.sendMessage(msg);
								}
							}
						}).start();
					} 
				}
			}
		});
	}

	// 按back键页返回上一层
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through returnHook, the same path as the title's left icon, only when the
		// event's action is ACTION_UP; every other key event gets the default handling.
		if (keyCode == event.KEYCODE_BACK) {
			if (event.getAction() == event.ACTION_UP) {
				return back();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean back() {
		returnHook();
		return true;
	}
	
	/**
	 * Nothing is loaded up front; all data comes from the two button requests.
	 */
	@Override
	protected void loadData() {
		
	}

	@Override
	protected void init() {

        // Prefills the phone field when the caller passes a number under "phonenum".
        String phonenum = getIntent().getStringExtra("phonenum");
        if(!TextUtils.isEmpty(phonenum)){
			phonenumEt.setText(phonenum);
        }

		registListener();
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initHandler() {
		
		// Created on the main thread, so handleMessage runs there and may touch views even for
		// messages posted from timer and worker threads.
		handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what){
				
				case RetrievePasswdActivity.ACTION_LOGIN_START:
					if(!dialog.isShowing())
						dialog.show();
					break;
					
				case RetrievePasswdActivity.ACTION_LOGIN_END:
					
					if(dialog.isShowing())
						dialog.cancel();
					break;
					
				case RetrievePasswdActivity.ACTION_RETRIEVE_START:
					
					
					// An arg1 of -1 ends the countdown: the button is clickable again and shows
					// its original label. Any other value is shown to the user and stored in the
					// tag for the next tick.
					int leftTime = msg.arg1;
					if (leftTime == -1) {
						
						tempPwdBtn.setClickable(true);
						tempPwdBtn.setText("获取验证码");
						
					} else {
						tempPwdBtn.setText("请" + leftTime + "秒后再试");
						tempPwdBtn.setTag(leftTime+"");
					}
					
					break;
					
				case RetrievePasswdActivity.ACTION_RETRIEVE_END:
					
					// A null or empty reply shows a failure toast and returns, and in that case
					// the countdown keeps running.
					String entity = msg.obj == null ? "" : msg.obj.toString();

					if (TextUtils.isEmpty(entity)) {
						Util.showSToast(
								getApplicationContext(),
								"获取验证码失败");
						return;
					}
					
					JSONObject json = JSONObject.parseObject(entity);

					// respondcode 不为1 时显示错误信息并重置倒计时
					if(!json.getString("respondcode").equals("1")){
						String disc = JSONObject.parseObject(entity).getString("responddesc");
						Dialog d = new AlertDialog.Builder(RetrievePasswdActivity.this)
			            .setMessage(disc)
			            .setCancelable(false)
			            .create();
						d.setCanceledOnTouchOutside(true);
						d.show();
						
						Message msg1 = handler.obtainMessage();
						msg1.what = RetrievePasswdActivity.ACTION_RETRIEVE_START;
						msg1.arg1 = -1;
						handler.sendMessage(msg1);
						
						timer.cancel();
						
						return;
					}
					
					// A successful reply without a user object is reported as an unknown user and
					// takes the same reset path.
					JSONObject json1 = JSON.parseObject(json.getString("user"));
					if(json1 == null){
						
						String disc = "用户不存在";
						Dialog d = new AlertDialog.Builder(RetrievePasswdActivity.this)
			            .setMessage(disc)
			            .setCancelable(false)
			            .create();
						d.setCanceledOnTouchOutside(true);
						d.show();
						
						Message msg1 = handler.obtainMessage();
						msg1.what = RetrievePasswdActivity.ACTION_RETRIEVE_START;
						msg1.arg1 = -1;
						handler.sendMessage(msg1);
						
						timer.cancel();
						
						return;
					}
					
					// Kept so it can be passed to UpdatePasswdActivity after the code check
					// succeeds.
					oldPwd = json1.getString("password");
					
					break;
				case RetrievePasswdActivity.ACTION_EXCEPTION:
					
					// The error text is shown in a dialog that a tap outside can close; with a
					// null message no dialog appears, but the loading dialog is still closed.
					if(msg.obj!=null){
						String message = msg.obj.toString();
						
						Dialog d = new AlertDialog.Builder(RetrievePasswdActivity.this)
			            .setMessage(message)
			            .setCancelable(false)
			            .create();
						d.setCanceledOnTouchOutside(true);
						d.show();
					}

					if(dialog.isShowing())
						dialog.cancel();
					break;
					
				case ACTION_SEND_VERTIFY_CODE_OK:
					
					// A respondcode of "1" means the code was accepted, and UpdatePasswdActivity
					// starts with oldPwd, the number and the code. Its "from" extra is this
					// class's toString(), for example "class
					// com.zalvatec.android.modules.user.activity.RetrievePasswdActivity". Any
					// other code shows responddesc as a toast.
					if (msg.obj != null) {
						entity = msg.obj.toString();
						if (entity == null || "".equals(entity)) {
							Util.showSToast(RetrievePasswdActivity.this, "验证失败");
						} else {
							if (!"1".equals(JSONObject.parseObject(entity)
									.getString("respondcode"))) {// 验证失败
								String disc = JSONObject.parseObject(entity)
										.getString("responddesc");
								Util.showSToast(RetrievePasswdActivity.this, disc);
								
							} else {
								Intent intent = new Intent(getApplicationContext(),
										UpdatePasswdActivity.class);
								intent.putExtra("oldPwd", oldPwd);
								intent.putExtra("phonenum", phonenum);
								intent.putExtra("authcode", vertifyCode);
								intent.putExtra("from", RetrievePasswdActivity.class.toString());
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
					
					break;
				}
			}
		};
	}
}
