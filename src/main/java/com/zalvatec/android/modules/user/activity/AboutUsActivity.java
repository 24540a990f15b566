/*
 * Shows the About Us screen with the app version, a back button, and a service row that slides in
 * a phone selector view. Picking the selector's option 3 opens the system dialer when the SIM is
 * ready; otherwise it shows a toast asking the user to check the SIM.
 */
package com.zalvatec.android.modules.user.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.user.widget.ServicePhoneSelectorView;

public class AboutUsActivity extends App78BaseActivity {

	private ImageView backIv;
	private TextView contentTv,about_us_version;
	private ServicePhoneSelectorView servicePhoneSelectView;
	private RelativeLayout mainrl,about_service_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		// findView must run before init, because init sets listeners and text on the views it
		// looks up.
		findView();
		init();
	}

	@Override
	protected void findView() {
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		contentTv = (TextView) findViewById(R.id.title_middle_tv);
		contentTv.setText("关于我们");
		about_us_version = (TextView) findViewById(R.id.about_us_version);
		mainrl = (RelativeLayout) findViewById(R.id.mainrl);
		about_service_rl = (RelativeLayout) findViewById(R.id.about_service_rl);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {
		initSvphone();
		about_us_version.setText("版本号v" + PackageUtil.getAppVersionName());
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
                // Called right after finish so the closing screen uses the slide-right animation
                // instead of the default.
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});

	}

	@Override
	protected void initHandler() {

	}

	private void initSvphone() {
		servicePhoneSelectView = new ServicePhoneSelectorView(this);
		servicePhoneSelectView
				.setOnsvPhoneClickListener(new ServicePhoneSelectorView.OnSvPhoneClickListener() {
					@Override
					public void onClick(int from) {
						switch (from) {
						case 3:
							// 直接拨打电话调用系统的拨号界面
							if (checkPhone()) {
								// ACTION_DIAL only opens the dialer with the number filled in; the
								// user still places the call.
								Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri
	                                    .parse("tel:4000000000"));
								phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
								startActivity(phoneIntent);
							} else {
								Util.showLToast(AboutUsActivity.this, "请检查您的sim卡");
							}
							break;

						default:
							break;
						}

					}

				});

		about_service_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出电话spinner
				if (servicePhoneSelectView.getParent() == null) {
					mainrl.addView(servicePhoneSelectView);
					servicePhoneSelectView.flyIn();
				}
			}
		});

	}

	private boolean checkPhone() {
		// 检查手机卡
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean result = false;
		// Only SIM_STATE_READY yields true; the listed states and any other value leave result
		// false.
		switch (tm.getSimState()) { // getSimState()检查SIM状态 SIM_STATE_READY为正常
		case TelephonyManager.SIM_STATE_READY:
			result = true;
			break;

		case TelephonyManager.SIM_STATE_UNKNOWN:
		case TelephonyManager.SIM_STATE_ABSENT:
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			break;
		}

		return result;

	}

}
