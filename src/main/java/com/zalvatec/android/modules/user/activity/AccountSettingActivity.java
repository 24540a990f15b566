/*
 * Shows and edits the logged-in user's account settings, reading everything it displays from
 * SharePreferenceUtil in loadData, which runs on every onResume and again after each successful
 * edit. Nickname, password, phone, preference and phone-binding edits open other activities from
 * onClick. Sex and avatar changes are posted from a background Thread, and their outcome comes
 * back to the main thread through the handler as MSG_SEX_OK, MSG_HEAD_OK or MSG_FAIL. The
 * isSubmitting flag is set before a thread starts and cleared in handleMessage, so only one such
 * request runs at a time. The avatar picker is a panel added to mainRl and tracked in headIconView
 * so that Back can close it.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.RoundImageView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.BindPhoneActivity;
import com.zalvatec.android.modules.user.common.CommonData;
import com.zalvatec.android.modules.user.entity.PreferenceBean;
import com.zalvatec.android.modules.user.utils.UserIconBitmapUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.user.utils.net.Http;
import com.zalvatec.android.modules.user.widget.SexSelectorView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户设置：头像、昵称、性别、密码、手机号、投资偏好、绑定手机和退出登录。
 * 显示的内容每次回到本界面时从本地保存的用户信息刷新。
 */
public class AccountSettingActivity extends App78BaseActivity implements View.OnClickListener {

	/** 保存的性别："1" 男，"2" 女 */
	private static final String SEX_MALE = "1";
	private static final String SEX_FEMALE = "2";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, to tell a
	 * camera result (a bitmap in the extras) from a gallery result (a content Uri).
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	/** 头像的宽高上限 */
	private static final int HEAD_ICON_SIZE = 300;

	/**
	 * Message codes the background submissions send to handler; for MSG_SEX_OK msg.obj carries the
	 * new sex code, and for MSG_FAIL it carries the toast text.
	 */
	private static final int MSG_SEX_OK = 1;
	private static final int MSG_HEAD_OK = 2;
	private static final int MSG_FAIL = 3;

	private ImageView titleLeftIv;
	private TextView titleMiddleTv;
	private RelativeLayout mainRl;
	private LinearLayout userheadLl;
	private RoundImageView userheadRiv;
	private LinearLayout nicknameLl;
	private TextView nicknameTv;
	private LinearLayout sexLl;
	private ImageView sexIv;
	private LinearLayout userLoginLl;
	private LinearLayout changePasswdLl;
	private LinearLayout changePhoneLl;
	private TextView phoneTv;
	private LinearLayout preferenceLl;
	private TextView preferencesTv;
	private LinearLayout thirdLoginLl;
	private LinearLayout bindPhoneLl;
	private TextView bindPhoneStateTv;
	private TextView logoutTv;

	/** 头像的拍照/相册选择面板，显示时不为空 */
	private View headIconView;
	/**
	 * True while a sex or avatar request is in flight; it is set on the main thread before the
	 * worker starts and cleared by handleMessage for every message, so a second submit is ignored
	 * until the first one reports back.
	 */
	private boolean isSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws if a window feature
		// is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info);
		// findView must run before init, because init registers click listeners on the views that
		// findView looks up.
		findView();
		initHandler();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up changes made in the nickname, phone, preference and
		// bind-phone screens when the user comes back.
		loadData();
	}

	@Override
	protected void findView() {
		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMiddleTv = (TextView) findViewById(R.id.title_middle_tv);
		mainRl = (RelativeLayout) findViewById(R.id.account_setting_main_rl);
		userheadLl = (LinearLayout) findViewById(R.id.account_setting_userhead_ll);
		userheadRiv = (RoundImageView) findViewById(R.id.account_setting_userhead_riv);
		nicknameLl = (LinearLayout) findViewById(R.id.account_setting_nickname_ll);
		nicknameTv = (TextView) findViewById(R.id.account_setting_nickname_tv);
		sexLl = (LinearLayout) findViewById(R.id.account_setting_sex_ll);
		sexIv = (ImageView) findViewById(R.id.account_setting_sex_iv);
		userLoginLl = (LinearLayout) findViewById(R.id.account_user_login_ll);
		changePasswdLl = (LinearLayout) findViewById(R.id.account_setting_change_passwd_ll);
		changePhoneLl = (LinearLayout) findViewById(R.id.account_setting_change_phone_ll);
		phoneTv = (TextView) findViewById(R.id.account_setting_phone_tv);
		preferenceLl = (LinearLayout) findViewById(R.id.account_setting_preference_ll);
		preferencesTv = (TextView) findViewById(R.id.account_setting_preferences_tv);
		thirdLoginLl = (LinearLayout) findViewById(R.id.account_third_login_ll);
		bindPhoneLl = (LinearLayout) findViewById(R.id.account_setting_bind_phone_ll);
		bindPhoneStateTv = (TextView) findViewById(R.id.account_setting_bind_phone1_tv);
		logoutTv = (TextView) findViewById(R.id.account_setting_logout_tv);
	}

	@Override
	protected void init() {
		titleMiddleTv.setText("账户设置");
		// Every clickable row routes to onClick, which switches on the view id.
		titleLeftIv.setOnClickListener(this);
		userheadLl.setOnClickListener(this);
		userheadRiv.setOnClickListener(this);
		nicknameLl.setOnClickListener(this);
		sexLl.setOnClickListener(this);
		changePasswdLl.setOnClickListener(this);
		changePhoneLl.setOnClickListener(this);
		preferenceLl.setOnClickListener(this);
		bindPhoneLl.setOnClickListener(this);
		logoutTv.setOnClickListener(this);
	}

	/**
	 * 用本地保存的用户信息刷新界面。手机号登录的用户可以改密码、换手机号；没有手机号的（第三方登录）用户先绑定手机。
	 */
	@Override
	protected void loadData() {
		// A server portrait URL takes precedence. Without one, the locally saved bitmap from the
		// last successful upload is shown, and if there is none, the default drawable.
		String portrait = SharePreferenceUtil.getPortrait();
		if (!TextUtils.isEmpty(portrait)) {
			userheadRiv.load(portrait);
		} else {
			Bitmap b = UserIconBitmapUtil.loadUserIconBitmap();
			if (b != null) {
				userheadRiv.setImageBitmap(b);
			} else {
				userheadRiv.setImageResource(R.drawable.grzx_tx_s);
			}
		}
		nicknameTv.setText(SharePreferenceUtil.getNickname());

		// Any value other than SEX_MALE or SEX_FEMALE, including null, hides the icon but keeps
		// its space (INVISIBLE, not GONE).
		String sex = SharePreferenceUtil.getSex();
		if (SEX_MALE.equals(sex)) {
			sexIv.setVisibility(View.VISIBLE);
			sexIv.setImageResource(R.drawable.grxx_g);
		} else if (SEX_FEMALE.equals(sex)) {
			sexIv.setVisibility(View.VISIBLE);
			sexIv.setImageResource(R.drawable.grxx_k);
		} else {
			sexIv.setVisibility(View.INVISIBLE);
		}

		// An empty or null phone number means no phone is bound. In that case the password and
		// phone rows are hidden and the bind-phone row is shown instead, so the two groups are
		// never visible together.
		String phone = SharePreferenceUtil.getPhonenum();
		if (TextUtils.isEmpty(phone)) {
			userLoginLl.setVisibility(View.GONE);
			thirdLoginLl.setVisibility(View.VISIBLE);
			bindPhoneStateTv.setText("未绑定");
		} else {
			userLoginLl.setVisibility(View.VISIBLE);
			thirdLoginLl.setVisibility(View.GONE);
			phoneTv.setText(phone);
		}

		preferencesTv.setText(getPreferenceText());
	}

	/**
	 * 把保存的偏好代码（如 "0_2,3_1"）换成标题，用空格分隔。
	 */
	private String getPreferenceText() {
		// Codes are split on commas and looked up in CommonData's map, and unknown codes are
		// skipped. For example, "0_2,9_9" with only "0_2" known yields that one title, and a
		// string made only of unknown codes falls back to "未设置".
		String preferences = SharePreferenceUtil.getPreferences();
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(preferences)) {
			HashMap<String, PreferenceBean> map = CommonData.getInstance().getPreferenceBeanHashMap(this);
			for (String code : preferences.split(",")) {
				PreferenceBean pb = map.get(code);
				if (pb != null) {
					// A space goes in only between titles, never before the first.
					if (sb.length() > 0) {
						sb.append(" ");
					}
					sb.append(pb.getTitle());
				}
			}
		}
		return sb.length() > 0 ? sb.toString() : "未设置";
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initHandler() {
		// The no-argument Handler binds to the Looper of the thread that creates it, here the main
		// thread in onCreate, so messages posted by the worker threads run where loadData and
		// toasts may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cleared for every message type, success or failure, so the next submit is
				// accepted.
				isSubmitting = false;
				switch (msg.what) {
				case MSG_SEX_OK:
					// The local sex value is saved only after the server confirms; loadData then
					// redraws the icon from it.
					SharePreferenceUtil.setSex((String) msg.obj);
					loadData();
					Util.showSToast(getApplicationContext(), "性别修改成功");
					break;
				case MSG_HEAD_OK:
					// uploadHeadIcon has already stored the bitmap and portrait before sending
					// this message, so loadData only has to redraw.
					loadData();
					Util.showSToast(getApplicationContext(), "头像修改成功");
					break;
				case MSG_FAIL:
					Util.showSToast(getApplicationContext(), (String) msg.obj);
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Cases that navigate set intent and break to the shared startActivity below. Cases that
		// act in place return early, so a null intent is never started.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_left_iv:
			// Closing uses the right-slide animation, the reverse of the left-slide used when
			// opening sub-screens below.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return;
		case R.id.account_setting_userhead_riv:// 查看头像
			intent = new Intent(this, HeadRivActivity.class);
			break;
		case R.id.account_setting_userhead_ll:// 修改头像
			showHeadIconSelector();
			return;
		case R.id.account_setting_nickname_ll:
			intent = new Intent(this, NickNameModifyActivity.class);
			break;
		case R.id.account_setting_sex_ll:
			showSexSelector();
			return;
		case R.id.account_setting_change_passwd_ll:
			// "from" 不是找回密码时，修改密码界面要求输入原密码
			intent = new Intent(this, UpdatePasswdActivity.class);
			// toString() yields "class " followed by the class name, unlike the getName() values
			// sent to BindPhoneActivity, so the receiving screen must compare against this same
			// form.
			intent.putExtra("from", AccountSettingActivity.class.toString());
			break;
		case R.id.account_setting_change_phone_ll:
			intent = new Intent(this, UpdatePhoneNum.class);
			break;
		case R.id.account_setting_preference_ll:
			intent = new Intent(this, PreferenceSettingActivity.class);
			break;
		case R.id.account_setting_bind_phone_ll:
			intent = new Intent(this, BindPhoneActivity.class);
			Bundle b = new Bundle();
			// BindPhoneActivity receives this activity's class name as both "to" and "from".
			b.putString("to", AccountSettingActivity.class.getName());
			b.putString("from", AccountSettingActivity.class.getName());
			intent.putExtras(b);
			break;
		case R.id.account_setting_logout_tv:
			showLogoutDialog();
			return;
		default:
			return;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void showSexSelector() {
		// Each tap adds a new SexSelectorView covering the whole of mainRl. FROM_M maps to
		// SEX_MALE and any other choice maps to SEX_FEMALE.
		SexSelectorView sexSelectorView = new SexSelectorView(this);
		sexSelectorView.setOnSexClickListener(new SexSelectorView.OnSexClickListener() {
			@Override
			public void onClick(int from) {
				submitSex(from == SexSelectorView.FROM_M ? SEX_MALE : SEX_FEMALE);
			}
		});
		mainRl.addView(sexSelectorView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		sexSelectorView.flyIn();
	}

	private void submitSex(final String sex) {
		// Skips when a request is already running or when the choice equals the saved value, so
		// picking the current sex sends nothing and shows no toast.
		if (isSubmitting || sex.equals(SharePreferenceUtil.getSex())) {
			return;
		}
		isSubmitting = true;
		// Network work runs off the main thread; results go back only through handler messages,
		// and views are never touched here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", SharePreferenceUtil.getUserid());
				params.put("sex", sex);
				params.put("uuid", SharePreferenceUtil.getLoginUuid());
				try {
					String result = JSON.parseObject(HttpUtil.post("https://api.app.example/app_api/api/v1/my/detail/upload/uuid", params)).getString("respondcode");
					// Success is a respondcode of "1". Any other code, including a missing one,
					// gives the generic failure toast.
					if ("1".equals(result)) {
						handler.sendMessage(handler.obtainMessage(MSG_SEX_OK, sex));
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_FAIL, "性别修改失败"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(MSG_FAIL, failText(e, "性别修改失败")));
				}
			}
		}).start();
	}

	private String failText(Exception e, String text) {
		// Matches on the exception text, so a null message or any other text keeps the caller's
		// default.
		if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
			return "网络连接失败，请检查您的网络";
		}
		return text;
	}

	/**
	 * 头像的拍照/相册选择，点取消或空白处关闭。
	 */
	private void showHeadIconSelector() {
		// At most one panel is shown; a second tap while it is up does nothing.
		if (headIconView != null) {
			return;
		}
		// Inflating with mainRl as parent but attachToRoot false gives the panel mainRl's layout
		// params before addView attaches it.
		headIconView = LayoutInflater.from(this).inflate(R.layout.view_headicon, mainRl, false);
		mainRl.addView(headIconView);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel closes first on every click, including a background or cancel click;
				// only the camera and gallery rows then launch an intent.
				hideHeadIconSelector();
				if (v.getId() == R.id.head_icon_camera_ll) {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				} else if (v.getId() == R.id.head_icon_gallery_ll) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_GALLERY);
				}
			}
		};
		// A click on the panel's own background also closes it.
		headIconView.setOnClickListener(listener);
		headIconView.findViewById(R.id.head_icon_camera_ll).setOnClickListener(listener);
		headIconView.findViewById(R.id.head_icon_gallery_ll).setOnClickListener(listener);
		headIconView.findViewById(R.id.head_icon_cancel_ll).setOnClickListener(listener);
	}

	private void hideHeadIconSelector() {
		if (headIconView != null) {
			mainRl.removeView(headIconView);
			headIconView = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bm = null;
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			// The capture intent was started without an output Uri, so the camera returns a small
			// Bitmap in the "data" extra.
			bm = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			bm = decodeHeadIcon(data.getData());
		}
		if (bm != null) {
			uploadHeadIcon(bm);
		}
	}

	/**
	 * 按宽高上限缩小后解码相册里的图片。
	 */
	private Bitmap decodeHeadIcon(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			InputStream is = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			int sampleSize = 1;
			// Doubles the sample size until both sides fit within HEAD_ICON_SIZE. For 1200x900: at
			// 2 it is 600x450, at 4 it is 300x225, so 4 is used. If the bounds could not be read,
			// the size stays 1.
			while (options.outWidth / sampleSize > HEAD_ICON_SIZE || options.outHeight / sampleSize > HEAD_ICON_SIZE) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			is = getContentResolver().openInputStream(uri);
			// The stream is opened a second time because the bounds pass consumed the first one.
			Bitmap bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传新头像；成功后保存到本地，头像地址换成服务器返回的地址（没有则清空，显示本地头像）。
	 */
	private void uploadHeadIcon(final Bitmap bm) {
		// Unlike submitSex there is no same-value check; only a request already in flight blocks a
		// new upload.
		if (isSubmitting) {
			return;
		}
		isSubmitting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", SharePreferenceUtil.getUserid());
				// The current saved nickname is sent along with the image.
				params.put("nickname", SharePreferenceUtil.getNickname());
				params.put("uuid", SharePreferenceUtil.getLoginUuid());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Encodes as JPEG at quality 100 into memory; the bytes are sent as the
				// "userportrait" part with the file name icon_user.jpg.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				try {
					JSONObject jo = JSON.parseObject(Http.getInstance().upload(
							"https://api.sample.example/78_api/api/v1/my/detail/upload/uuid",
							params, baos.toByteArray(), "userportrait", "icon_user.jpg"));
					if ("1".equals(jo.getString("respondcode"))) {
						// Bitmap and portrait are stored on the worker thread before MSG_HEAD_OK
						// is sent, so loadData on the UI thread sees the new values.
						UserIconBitmapUtil.saveUserIconBitmap(bm);
						String portrait = jo.getString("portrait");
						SharePreferenceUtil.setPortrait(portrait == null ? "" : portrait);
						handler.sendEmptyMessage(MSG_HEAD_OK);
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_FAIL, "头像上传失败"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(MSG_FAIL, failText(e, "头像上传失败")));
				}
			}
		}).start();
	}

	private void showLogoutDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.logout_dialog);
		// Logging out clears the saved login through SharePreferenceUtil and closes this screen;
		// the close button below only dismisses the dialog.
		dialog.findViewById(R.id.logout_dialog_logout_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SharePreferenceUtil.logout();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		dialog.findViewById(R.id.logout_dialog_close_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open avatar panel and consumes the key; otherwise the key goes to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && headIconView != null) {
			hideHeadIconSelector();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
