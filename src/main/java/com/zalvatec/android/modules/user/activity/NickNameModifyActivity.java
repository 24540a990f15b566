/*
 * Lets the user change their nickname, starting from the value in SharePreferenceUtil. check()
 * validates the trimmed input: it must be non-empty, contain only Chinese ideographs, letters,
 * digits or underscores, be at most 20 bytes in GBK, and not be a lone underscore. The confirm
 * button starts ComfirmThread, which posts userid, nickname and uuid and reads "respondcode".
 * confirmSubStepHandler then saves the nickname locally and closes on "1", or shows a failure
 * toast otherwise. isConfirming blocks repeat submits until the handler clears it. Pressing Done
 * on the keyboard instead returns the nickname through setResult without contacting the server.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.ClearEditText2;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改昵称
 */
public class NickNameModifyActivity extends App78BaseActivity {
	private TextView title;
	private TextView confirmIv;
	private ImageView backIv;
	
	private ClearEditText2 nameEt;
	/**
	 * Set by the confirm click before the thread starts, then read by ComfirmThread and by the
	 * handler on success.
	 */
	private String nickname = "";
	@SuppressLint("HandlerLeak")
	private Handler confirmSubStepHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(NickNameModifyActivity.this,
						"修改成功", Toast.LENGTH_LONG).show();
				// The stored and reported nickname is the untrimmed text; the screen only closes
				// when that text is non-empty.
				if (nickname != null && !TextUtils.isEmpty(nickname)) {
					SharePreferenceUtil.setNickname(nickname);
					NickNameModifyActivity.this.finish();
					NickNameModifyActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				
				break;
			case 2:
				// An exception whose message contains "net is not Active" gets a network toast;
				// any other failure gets the generic failure toast.
				if (msg.obj != null && msg.obj instanceof Exception) {
					Exception e = (Exception)msg.obj;
					if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
						Util.showSToast(NickNameModifyActivity.this.getApplicationContext(), "网络连接失败，请检查您的网络");
					} else {
						Toast.makeText(NickNameModifyActivity.this.getApplicationContext(),
								"修改失败", Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(NickNameModifyActivity.this.getApplicationContext(),
							"修改失败", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			// Cleared after every message, whatever its code, so a later tap can submit again.
			isConfirming = false;
		};
	};
	private boolean isConfirming = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_nickname_modify);
		findView();
		init();
	}

	@Override
	protected void findView() {
		title = (TextView)findViewById(R.id.title_tv);
		confirmIv = (TextView)findViewById(R.id.next_tv);
		backIv = (ImageView)findViewById(R.id.back_iv);
		nameEt = (ClearEditText2)findViewById(R.id.nn_modify_name_et);
		title.setText("修改昵称");
		confirmIv.setText("确定");
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void init() {
		backIv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Util.hideSoftKeyboard(NickNameModifyActivity.this, nameEt);		
				NickNameModifyActivity.this.finish();
				NickNameModifyActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		confirmIv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (nameEt.getText() == null) {
					Util.showLToast(getApplicationContext(), "请输入昵称");
				}
				try {
					if (check()) {
						
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// Stored untrimmed, while check() validated a trimmed copy; for example, "
						// ab " passes and is sent with its spaces.
						nickname=nameEt.getText().toString();
						//提交
						if (isConfirming) {
							Toast.makeText(NickNameModifyActivity.this, "提交中，请稍后", Toast.LENGTH_SHORT).show();
						}else {
							// The flag is set before the thread starts, so a second tap made
							// before the handler runs only shows the "please wait" toast.
							isConfirming = true;
							new ComfirmThread().start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
		
		nameEt.setText(SharePreferenceUtil.getNickname());
		// Places the cursor after the prefilled nickname.
		nameEt.setSelection(SharePreferenceUtil.getNickname().length());
		nameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// Only the Done action with non-blank text is consumed; returning false leaves
				// every other action to the default handling.
				if ((actionId == EditorInfo.IME_ACTION_DONE) && (!"".equals(nameEt.getText().toString().trim()))) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0);
					try {
						if (check()) {
							// The caller receives the nickname under "nickname" with RESULT_OK;
							// this path sends no request to the server.
							Intent i=new Intent();
							i.putExtra("nickname", nameEt.getText().toString());
							NickNameModifyActivity.this.setResult(RESULT_OK,i);
							NickNameModifyActivity.this.finish();
							NickNameModifyActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = true;
				}
				return result;
			}
		});
	}

	@Override
	protected void initHandler() {
	}

	/**
	 * Rules are checked in order and the first failure shows its own toast. Empty input is tested
	 * before the pattern, because the "+" in the pattern would also reject it but with the wrong
	 * message. A lone "_" passes the pattern, so it needs its own rule.
	 */
	private boolean check() throws Exception {
		boolean result = true;
		String nnstr = nameEt.getText().toString().trim();
		Pattern p = Pattern.compile("^[\u4e00-\u9fa5_a-zA-Z0-9]+$");
		Matcher m = p.matcher(nnstr);
		if ("".equals(nnstr)){
			result = false;
			Toast.makeText(NickNameModifyActivity.this,
					"昵称不能为空", Toast.LENGTH_SHORT).show();
		}else if (!m.matches()){
			result = false;
			Util.showSToast(getApplicationContext(),
					"昵称只能输入汉字、字母、数字及下划线");
		}else if (nnstr.getBytes("GBK").length > 20){
			result = false;
			Util.showSToast(getApplicationContext(), "昵称不大于20个字符");
		}else if ("_".equals(nnstr)){
			result = false;
			Util.showSToast(getApplicationContext(), "用户名格式错误");
		}
		return result;
	}
	/**
	 * 提交线程
	 */
	private class ComfirmThread extends Thread {
		/**
		 * isConfirming is already true from the click; the nickname is left out of params when it
		 * is empty.
		 */
		public void run() {
			super.run();
			isConfirming = true;
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", SharePreferenceUtil.getUserid());
				if (nickname!=null&&!TextUtils.isEmpty(nickname)) {
					params.put("nickname", nickname);
				}
				params.put("uuid", SharePreferenceUtil.getLoginUuid());
				// Success is only the string "1" in "respondcode"; a reply that fails to parse
				// throws into the catch and is reported as message 2 with the exception.
				String result = JSON.parseObject(HttpUtil.post("https://api.app.example/app_api/api/v1/my/detail/upload/uuid", params)).getString("respondcode");
				if ("1".equals(result)) {
					confirmSubStepHandler.sendEmptyMessage(1);
				} else {
					confirmSubStepHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = e;
				confirmSubStepHandler.sendMessage(msg);
			}
		}

	}
}
