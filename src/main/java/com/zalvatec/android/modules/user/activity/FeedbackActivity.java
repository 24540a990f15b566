/*
 * Collects a feedback text, a contact and an address, checks them, and posts them for the
 * logged-in user on a background thread. A tap on submit first requires a login, and otherwise
 * opens LoginActivity. It then runs check(), sets isPosting and shows a loading dialog. The worker
 * thread sends what=1 when the reply's respondcode is "1", and what=2 for any other reply or any
 * exception; postHandler turns these into toasts on the main thread. isPosting is shared by the
 * click listener and postHandler, so only one request runs at a time.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户反馈
 */
public class FeedbackActivity extends App78BaseActivity {

	private ImageView title_right_iv;
	private TextView title_middle_tv;
	private ImageView backIv;
	
	private EditText infoEt;
	private EditText contactEt;
	private EditText addressEt;
	private Button submitBtn;
	
	/**
	 * True from the moment a request starts until postHandler has handled its reply; while it is
	 * true, further submit taps are ignored.
	 */
	private boolean isPosting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_feedback);
		findView();
		init();
	}

	
	@Override
	protected void findView() {
		title_right_iv = (ImageView)findViewById(R.id.title_right_iv);
		title_middle_tv = (TextView)findViewById(R.id.title_middle_tv);
		backIv = (ImageView)findViewById(R.id.title_left_iv);
		
		infoEt = (EditText)findViewById(R.id.feedback_info_et);
		contactEt = (EditText)findViewById(R.id.feedback_contact_et);
		addressEt = (EditText)findViewById(R.id.feedback_address_et);
		
		submitBtn = (Button)findViewById(R.id.feedback_submit_btn);
		
		title_middle_tv.setText("用户反馈");
		title_right_iv.setVisibility(View.GONE);
	}

	
	@Override
	protected void loadData() {
	}
	
	
	@Override
	protected void returnHook() {
		super.returnHook();
		// Hides the soft keyboard after the base return handling, using the back arrow's window
		// token, which belongs to the same window as the text fields.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(backIv.getWindowToken(), 0);
	}

	
	@Override
	protected void init() {
		backIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard tied to the feedback field before closing, then plays the
				// slide-right exit animation.
				Util.hideSoftKeyboard(FeedbackActivity.this, infoEt);
				FeedbackActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 判断是否已登录
				if (SharePreferenceUtil.isLogin()) {
					// check() runs only when no request is in flight, because of the
					// short-circuit, so a double tap neither shows a second round of toasts nor
					// sends a duplicate post.
					if (!isPosting && check()) {
						isPosting = true;
						
						app78Dialog.showLoading("提交中。。。");
						// The user may dismiss the loading dialog, but isPosting stays true until
						// postHandler receives the reply, so submit stays blocked meanwhile.
						app78Dialog.setCancelable(true);
						new Thread() {
							@Override
							public void run() {
								// 调用提交方法
								HashMap<String, String> params = new HashMap<String, String>();
								// Field values are read inside the worker thread when it runs; the
								// address is sent as typed, even empty, because check() does not
								// look at it.
								params.put("userid", SharePreferenceUtil.getUserid());
								// 内容描述
								params.put("fbdesc", infoEt.getText()
										.toString());
								// 联系方式
								params.put("contact", contactEt.getText()
										.toString());
								// 地址
								params.put("address", addressEt.getText()
										.toString());
								String url = "http://api.shop.example/78_api/api/v1/my/feedback";
								String result;
								try {
									result = HttpUtil.post(url, params);
									JSONObject jsonObj = (JSONObject) JSON
											.parseObject(result);
									// The parse and the cast sit inside the try, so a malformed
									// reply or a non-string respondcode ends in the catch and is
									// reported as what=2.
									String respcode = (String) jsonObj.get("respondcode");

									// Only the exact string "1" counts as success; any other code,
									// including a missing one, gives what=2 with no exception
									// attached.
									if ("1".equals(respcode)) {
										postHandler.sendEmptyMessage(1);
									} else {
										postHandler.sendEmptyMessage(2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									// The exception travels in msg.obj so postHandler can tell a
									// network failure apart from other errors.
									Message msg = Message.obtain();
									msg.what = 2;
									msg.obj = e;
									postHandler.sendMessage(msg);
								}
							}
						}.start();
						
					}
				} else {
					Util.showLToast(FeedbackActivity.this, "请先登录");
					Intent loginIntent = new Intent(FeedbackActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});

	}
	
	/**
	 * 检查各栏填写情况
	 */
	private boolean check() {
		boolean check = false;
		
		Pattern p = Pattern.compile("[A-Za-z0-9_@.-]+");
		Matcher m = p.matcher(contactEt.getText().toString());
		// The order of the checks decides which toast is shown: the contact format first, then an
		// empty feedback text.
		if (!m.matches()) {
			Toast.makeText(FeedbackActivity.this, "请填写正确的联系方式", Toast.LENGTH_LONG).show();
		} else if ("".equals(infoEt.getText().toString())) {
			Toast.makeText(FeedbackActivity.this, "请填写内容", Toast.LENGTH_LONG).show();
		} else if ("".equals(contactEt.getText().toString())) {
			Toast.makeText(FeedbackActivity.this, "请填写联系方式", Toast.LENGTH_LONG).show();
		} else {
			check = true;
		}
		
		return check;
	}
	

	@Override
	protected void initHandler() {}
	
	
	@SuppressLint("HandlerLeak")
	private Handler postHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				 // On success the loading dialog is closed and the keyboard hidden, and returnHook
				 // runs 1000 ms later through this handler's postDelayed.
				 app78Dialog.cancel();
					Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_LONG)
							.show();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(backIv.getWindowToken(), 0);
					postDelayed(new Runnable() {
							@Override
							public void run() {
								FeedbackActivity.this.returnHook();
							}
						},  1000);
				break;
			case 2:
				app78Dialog.cancel();
				// Only an attached Exception whose message contains "net is not Active" gets the
				// network toast; a plain what=2 from a non-success code, or any other exception,
				// gets the generic failure toast.
				if(msg.obj != null && msg.obj instanceof Exception){
                 	Exception e = (Exception)msg.obj;
                 	if(e.getMessage() != null && e.getMessage().contains("net is not Active")){
                     	Util.showSToast(getApplicationContext(), "网络连接失败，请检查您的网络");
                 	}else{
                 		Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_LONG)
                 		.show();
                 	}
				}else{
					Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_LONG)
					.show();
				}
				break;
			}
			
			// Reset for every message, success or failure, which opens submit again for the next
			// tap.
			isPosting = false;
		}
	};
}
