/*
 * Shows a project's review result text, passed in by the caller, and offers two actions: opening
 * the dialer on a support number, and fetching the project's details so they can be edited. The
 * edit path posts the project record id on a background thread, parses the reply into an
 * UpDateInfoBean and reports to checkHandler on the main thread. The handler then either opens
 * MyUpLoadProjectActivity in modification mode or shows an error toast. The isUpload flag is
 * shared by the click listener and the handler, so a second fetch is refused until the first one
 * has reported back.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyUpLoadProjectActivity;
import com.zalvatec.android.modules.user.entity.UpDateInfoBean;
import com.zalvatec.android.modules.user.utils.MyActivityManager;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class MyProjectComplainActivity extends App78BaseActivity {

	private ImageView titleLeftIv;
	private TextView titleMidTv;
	private TextView shensu_tv;
	private Button complain_bt;
	private Button exchangeinfo_bt; // 修改项目信息
	/**
	 * Text from the "RESULT" extra, shown in shensu_tv; it stays null when the extra is absent.
	 */
	private String result;

	private String projectId;
	private String id;
	/**
	 * Set true on the main thread once a fetch thread starts, and reset to false by checkHandler
	 * for both message 1 and message 2.
	 */
	private boolean isUpload = false;
	/**
	 * Written by the fetch thread before it sends message 1; checkHandler reads it only after that
	 * message arrives.
	 */
	UpDateInfoBean upDateInfoBean;

	@SuppressLint("HandlerLeak")
	Handler checkHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Success path: the target screen gets the project id, the record id and the
				// fetched bean with its project type, and "from" set to "modification".
				Intent i = new Intent(MyProjectComplainActivity.this, MyUpLoadProjectActivity.class);
				i.putExtra("from", "modification");// 代表从修改项目过来的
				i.putExtra("pid", projectId);
				i.putExtra("id", id);
				i.putExtra("UPDATEINFOBEAN", upDateInfoBean);
				i.putExtra("PROJECTTYPE", upDateInfoBean.getProjectType());
				startActivity(i);
				MyProjectComplainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				isUpload = false;
				break;
			case 2:
				// Message 2 carries an Exception when the fetch threw, and no object when the
				// reply parsed to null; only an exception whose message contains "net is not
				// Active" gets the network toast.
				if (msg.obj != null && msg.obj instanceof Exception) {
					Exception e = (Exception) msg.obj;
					if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
						Util.showSToast(MyProjectComplainActivity.this, "网络连接失败，请检查您的网络");
					} else {
						Toast.makeText(MyProjectComplainActivity.this, "项目信息获取失败！", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(MyProjectComplainActivity.this, "项目信息获取失败！", Toast.LENGTH_LONG).show();
				}
				isUpload = false;
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_myprojectcomplain);
		Intent intent = getIntent();
		// Any missing extra leaves its field null; the fetch request then sends a null id.
		if (intent != null) {
			result = intent.getStringExtra("RESULT");
			projectId = intent.getStringExtra("pid");
			id = intent.getStringExtra("id");
		}
		findView();
		init();
	}

	@Override
	protected void findView() {
		// Registered here so that onDestroy's clearAllActivity call on the same manager includes
		// this screen.
		MyActivityManager.getInstance().pushActivity(MyProjectComplainActivity.this);
		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMidTv = (TextView) findViewById(R.id.title_middle_tv);
		shensu_tv = (TextView) findViewById(R.id.shensu_tv);
		complain_bt = (Button) findViewById(R.id.complain_bt);
		exchangeinfo_bt = (Button) findViewById(R.id.mycomplain_exchangeinfo_bt);
		titleMidTv.setText("我的项目");

		shensu_tv.setText(result);
		// Lets a long result text scroll inside the TextView instead of being cut off.
		shensu_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void init() {
		titleLeftIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyProjectComplainActivity.this.finish();
				MyProjectComplainActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		complain_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打电话
				if (checkPhone()) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyProjectComplainActivity.this.startActivity(intent);
				} else {
					Util.showLToast(MyProjectComplainActivity.this, "请检查您的sim卡");
				}

			}
		});
		exchangeinfo_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isUpload) {
					new Thread() {
						public void run() {
							try {
								Map<String, String> params = new HashMap<String, String>();
								params.put("id", id);
								// The reply body is parsed by fastjson; a null bean sends message
								// 2, and any exception from the request or the parse goes to the
								// catch below.
								String entity = HttpUtil.post("http://api.app.example/app_api/api/v1/project/upload/findOne?", params);
								upDateInfoBean = JSON.parseObject(entity, UpDateInfoBean.class);
								if (upDateInfoBean != null) {
									checkHandler.sendEmptyMessage(1);
								} else {
									checkHandler.sendEmptyMessage(2);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = e;
								checkHandler.sendMessage(msg);
							}
						};
					}.start();

					// Safe to set after start(): checkHandler runs on this same main thread, so it
					// cannot clear the flag before this click handler returns.
					isUpload = true;
				} else {
					Util.showSToast(MyProjectComplainActivity.this, "正在获取项目信息...");
				}
			}
		});
	}

	@Override
	protected void initHandler() {
	}

	/**
	 * Returns true only for SIM_STATE_READY; every other state, including ones not listed in the
	 * switch, leaves result false.
	 */
	private boolean checkPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = false;
		switch (tm.getSimState()) { // getSimState()取得sim的状态 有下面6中状态
		case TelephonyManager.SIM_STATE_ABSENT: // 1
			result = false;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN: // 0
			result = false;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED: // 4
			result = false;
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED: // 2
			result = false;
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED: // 3
			result = false;
			break;
		case TelephonyManager.SIM_STATE_READY: // 5
			result = true;
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls clearAllActivity on the manager this screen was pushed to in findView.
		MyActivityManager.getInstance().clearAllActivity();
	}

}
