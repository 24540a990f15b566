/*
 * Builds the user settings screen: onCreate inflates the layout, findView binds the widgets, and
 * init restores each checkbox from SharePreferenceUtil, wires its listener to write changes
 * straight back, and fills in the cache size and version labels. Cache clearing and the profile
 * upload in onActivityResult each run on a background thread and post a what code to one of two
 * Handlers, which show the toast on the main thread. A returned preference is stored locally only
 * after the server's JSON answer carries respondcode "1".
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.FileUtil;
import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.utils.UserIconBitmapUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.user.utils.net.Http;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置activity
 *
 */
public class SettingActivity extends App78BaseActivity {

	/**
	 * Request code that onActivityResult checks for before treating the returned Intent as a
	 * preference choice.
	 */
	public static final int FOR_PREFERENCE = 3;
	public static final int IF_NOT_LOGIN = 1537;

	// 界面控件
	private ImageView title_left_iv;// 返回
	private TextView title_middle_tv;// 标题
	private CheckBox pushMessageCb;// 推送开关
	private CheckBox cache23gCb;// 2/3g缓存开关
	private CheckBox upload23gCb;// 2/3g上传开关
	private CheckBox checkUpdateCb;// 自动检测更新开关
	private LinearLayout cleanCacheLl;// 清除缓存布局
	private TextView cleanCacheTv;
	private LinearLayout feedbackLl;// 意见反馈布局
	private LinearLayout gradeLl;// 评分布局
	private TextView curVersionTv;
	private LinearLayout aboutUsLl; // 关于我们布局

	/**
	 * Created with the no-argument constructor while the activity is built on the UI thread, so it
	 * runs on the main looper; the clearing thread posts 1, which also resets the label to
	 * "(0.0KB)" directly instead of measuring the folder again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler fileDeleteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(SettingActivity.this, "清除成功",
						Toast.LENGTH_SHORT).show();
				cleanCacheTv.setText("(0.0KB)");
				break;
			case 2:
				Toast.makeText(SettingActivity.this, "清除失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Receives the upload outcome from onActivityResult's worker thread: 1 when the server
	 * answered "1", 2 for any other answer or any exception.
	 */
	@SuppressLint("HandlerLeak")
	private Handler settingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(SettingActivity.this, "上传成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(SettingActivity.this, "上传失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_setting);

		// Must run before init, because init dereferences every widget field that findView
		// assigns.
		findView();

		init();

		CustomEventUtil.addEvent(getApplicationContext(), "75");
	}

	@Override
	protected void findView() {
		title_left_iv = (ImageView) findViewById(R.id.title_left_iv);
		title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);
		title_middle_tv.setText("设置");
		pushMessageCb = (CheckBox) findViewById(R.id.setting_push_message_cb);
		cache23gCb = (CheckBox) findViewById(R.id.setting_23g_cache_cb);
		upload23gCb = (CheckBox) findViewById(R.id.setting_23g_upload_cb);
		checkUpdateCb = (CheckBox) findViewById(R.id.setting_check_update_cb);
		cleanCacheLl = (LinearLayout) findViewById(R.id.setting_clean_cache_ll);
		cleanCacheTv = (TextView) findViewById(R.id.setting_clean_cache_tv);
		feedbackLl = (LinearLayout) findViewById(R.id.setting_feedback_ll);
		gradeLl = (LinearLayout) findViewById(R.id.setting_grade_ll);
		curVersionTv = (TextView) findViewById(R.id.setting_cur_version_tv);
		aboutUsLl = (LinearLayout) findViewById(R.id.setting_about_us_ll);

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {

		// On API 11 and above the checkbox labels are blanked, so only the widget itself shows.
		if (Build.VERSION.SDK_INT > 10) {// 开关上不显示文字
			pushMessageCb.setText("");
			cache23gCb.setText("");
			upload23gCb.setText("");
			checkUpdateCb.setText("");
		}

		title_left_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// The stored value is applied before the listener is attached, so restoring it does not
		// trigger a redundant write back to preferences; the same order is kept for the three
		// checkboxes below.
		pushMessageCb.setChecked(SharePreferenceUtil.isPushMessage());
		pushMessageCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						SharePreferenceUtil.setIsPushMessage(isChecked);
					}
				});

		cache23gCb.setChecked(SharePreferenceUtil.is23gCache());
		cache23gCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						SharePreferenceUtil.setIs23gCache(isChecked);
					}
				});
		upload23gCb.setChecked(SharePreferenceUtil.is23gUpload());
		upload23gCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						SharePreferenceUtil.setIs23gUpload(isChecked);
					}
				});
		checkUpdateCb.setChecked(SharePreferenceUtil.isCheckUpdate());
		checkUpdateCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						SharePreferenceUtil.setIsCheckUpdate(isChecked);
					}
				});

		// Measured once here; after a clear the label is set by fileDeleteHandler, not by calling
		// this again.
		caculateCacheFolderSize();

		cleanCacheLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clearDiskCache does file I/O, so it runs off the UI thread, and the toast and
				// label update go through the handler because views may only be touched on the
				// main thread.
				new Thread() {
					@Override
					public void run() {
						ImageLoader.getInstance().clearDiskCache();// 清除磁盘缓存
						fileDeleteHandler.sendEmptyMessage(1);

					};
				}.start();
			}
		});
		feedbackLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this,
						FeedbackActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		gradeLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// startActivity throws when no installed app handles the market: URI; the catch
				// turns that into a toast instead of a crash.
				try {
					Uri uri = Uri.parse("market://details?id="
							+ getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Util.showSToast(SettingActivity.this,"请确认您已安装市场类应用");
				}
			}
		});

		curVersionTv.setText("(当前版本:" + PackageUtil.getAppVersionName() + ")");
		findViewById(R.id.setting_check_update_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, FunctionInfoActivity.class));
			}
		});
		aboutUsLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this, AboutUsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void initHandler() {

	}

	// 缓存文件夹大小
	private void caculateCacheFolderSize() {
		// Stays 0.0 if getting the cache directory or measuring it throws, so the label then reads
		// "(0.0KB)". Example: 3072.456 KB is over 1024, becomes 3.0004... MB and is shown as
		// "(3.0MB)"; exactly 1024 is not over the limit and stays "(1024.0KB)".
		double fileSize=0.0;// 缓存文件夹大小,单位K
		
		try {
			fileSize = FileUtil.getFolderSizeKB(ImageLoader.getInstance()
					.getDiskCache().getDirectory());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String cacheSize = "";
		if (fileSize > 1024) {// 大于1M
			fileSize = fileSize / 1024;
			cacheSize = "(" + getDouble(fileSize) + "MB)";
		} else {
			cacheSize = "(" + getDouble(fileSize) + "KB)";
		}
		cleanCacheTv.setText(cacheSize);
	}
	
	/**
	 * Rounds to two decimals half-up via BigDecimal; because new BigDecimal(double) takes the
	 * exact binary value, 1.005 is really slightly below it and gives 1.0, and returning a double
	 * drops trailing zeros, so 3.10 prints as "3.1".
	 */
	private double getDouble(double input){
	      BigDecimal   bd=new BigDecimal(input);
	      BigDecimal   bd1=bd.setScale(2,BigDecimal.ROUND_HALF_UP);
	      return   bd1.doubleValue();   
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; the chosen value arrives in the "preference" extra.
		if (requestCode == FOR_PREFERENCE && resultCode == -1) {
			final String preference = data.getStringExtra("preference");

			// The multipart upload is network I/O, so it runs on its own thread and reports only
			// through settingHandler.
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						Http http = Http.getInstance();

						Map<String, String> params = new HashMap<String, String>();
						params.put("userid", SharePreferenceUtil.getUserid());
						params.put("nickname",
								SharePreferenceUtil.getNickname());
						params.put("preferences", preference);
						params.put("uuid", SharePreferenceUtil.getLoginUuid());

						// The portrait is compressed at JPEG quality 100 into memory and sent as
						// the "userportrait" part named icon_user.jpg; a null bitmap makes
						// compress throw, which the catch below reports as failure 2.
						Bitmap photo = UserIconBitmapUtil.loadUserIconBitmap();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] content = baos.toByteArray();

						// The response body is parsed as a JSON object and only its "respondcode"
						// field is read; unparsable text throws and also ends in failure 2.
						String result = JSON.parseObject(
								http.upload(
										"https://api.sample.example/78_api/api/v1/my/detail/upload/uuid",
										params, content, "userportrait",
										"icon_user.jpg")).getString(
								"respondcode");
						// The preference is saved locally only after the server accepts it, so a
						// failed upload leaves the previous value in place.
						if ("1".equals(result)) {
							SharePreferenceUtil.setPreferences(preference);
							settingHandler.sendEmptyMessage(1);
						} else {
							settingHandler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						settingHandler.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}

}
