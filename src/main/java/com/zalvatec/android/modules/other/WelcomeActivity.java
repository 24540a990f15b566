/*
 * Fullscreen splash screen that decides between the first-start guide and the main screen.
 * onCreate binds the views and runs init, which wires the skip text, draws the welcome image and
 * clears login state when no login uuid is stored, then navigates at once by the first-start flag.
 * mWelcomeCompletedHandler maps message codes sent from background threads to navigation or to the
 * ad fade-in. processAddLogic fetches a splash ad on a background thread under a 3-second watchdog
 * and posts to the handler after minimum display times. checkSplashAd downloads the ad
 * description, picks an image by screen density and caches it under the MD5 of its URL.
 */
package com.zalvatec.android.modules.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.LocalCacheUtil;
import com.zalvatec.android.common.utils.MD5Util;
import com.zalvatec.android.common.utils.ScreenUtil;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.other.entity.SplashAdBean;
import com.zalvatec.android.modules.user.utils.BitmapUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends App78BaseActivity {
	/**
	 * Time in ms at which checkSplashAd returned, or 0 until it succeeds; the ad's minimum display
	 * time is measured from it.
	 */
	long addTime = 0;

	private ImageView welcome_iv;
	private ImageView ad_iv;
	private TextView version_tv;
	private TextView pass_iv;
	/**
	 * Set when the skip text is tapped so the ad thread does not navigate a second time.
	 */
	private static boolean hasPass = false;

	private SplashAdBean splashAdBean;
	private Bitmap addBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		isCanSiliding = false;
		// Reset here because a static field keeps its value from an earlier launch in the same
		// process.
		hasPass = false;
		setContentView(R.layout.activity_welcome);
		findView();
		init();
		// Navigates immediately, so the activity finishes right after setup.
		if (SharePreferenceUtil.isFirstStart()) {
			gotoGuide();
		} else {
			gotoMain();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mWelcomeCompletedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gotoMain();
				break;

			case 1:
				gotoGuide();
				break;

			case 2:
				doAdAnimation();
				break;

			case 3:// timer
				if (SharePreferenceUtil.isFirstStart()) {
					gotoGuide();
				} else {
					gotoMain();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shows the skip text and the ad view, sets the downloaded image if there is one, then fades
	 * in over 500 ms; fill-after keeps the ad opaque, and the end of the fade logs event "80".
	 */
	private void doAdAnimation() {
		pass_iv.setVisibility(View.VISIBLE);
		ad_iv.setVisibility(View.VISIBLE);
		if (addBitmap != null) {
			ad_iv.setImageBitmap(BitmapUtil.changeBitmap(this, addBitmap));
		}
		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(500);
		alphaAnim.setFillAfter(true);
		alphaAnim.setInterpolator(new AccelerateInterpolator());
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				CustomEventUtil.addEvent(getApplicationContext(), "80", "");
			}
		});
		ad_iv.startAnimation(alphaAnim);

	}

	/**
	 * Watchdog that posts message 3 if it is still scheduled when 3 seconds pass, so navigation
	 * still happens if the ad request hangs; a TimerTask can be scheduled only once, so
	 * processAddLogic can arm it once per activity instance.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 3;
			mWelcomeCompletedHandler.sendMessage(message);
		}
	};

	public void processAddLogic() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				if (!SharePreferenceUtil.isFirstStart()) {
					// 非首次进入显示启动广告.
					try {
						// Waits 1 s, then arms the watchdog; cancelling the timer once
						// checkSplashAd returns keeps message 3 from being sent.
						Thread.sleep(1000);
						Timer timer = new Timer(true);
						timer.schedule(task, 3000);
						addTime = checkSplashAd();
						timer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
						try {
							long currentTime = System.currentTimeMillis();
							long duration = currentTime - addTime;
							if (duration < 2 * 1000) {
								Thread.sleep(2 * 1000 - duration);
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						// Any failed ad fetch (empty ad, network or parse error) ends with message
						// 0, the main screen.
						mWelcomeCompletedHandler.sendEmptyMessage(0);
					}
					// Keeps the ad on screen at least 3 s after it was fetched; for example, 400
					// ms later it sleeps 2600 ms, then goes to main unless the user already
					// skipped.
					if (addTime != 0) {
						try {
							long currentTime = System.currentTimeMillis();
							long duration = currentTime - addTime;
							if (duration < 3 * 1000) {
								Thread.sleep(3 * 1000 - duration);
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						if (!hasPass) {
							mWelcomeCompletedHandler.sendEmptyMessage(0);
						}
					}
				} else {
					// On first start the ad is fetched and cached but not shown, and message 1
					// routes to the guide.
					try {
						Thread.sleep(1000);
						Timer timer = new Timer(true);
						timer.schedule(task, 3000);
						addTime = checkSplashAd();
						timer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
						try {
							long currentTime = System.currentTimeMillis();
							long duration = currentTime - addTime;
							if (duration < 3 * 1000) {
								Thread.sleep(3 * 1000 - duration);
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						mWelcomeCompletedHandler.sendEmptyMessage(1);
					}
					mWelcomeCompletedHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Runs on the background thread; throws when the response parses to null or has an empty id,
	 * which the caller treats as no ad.
	 */
	protected long checkSplashAd() throws Exception {
		String response = HttpUtil
				.get("http://api.example/app_api/api/v1/flash/screen");
		splashAdBean = JSON.parseObject(response, SplashAdBean.class);
		if (splashAdBean == null || TextUtils.isEmpty(splashAdBean.getId())) {
			throw new Exception("Splash ad is empty.");
		}
		String adBitmapUrl;
		float screenDensity = ScreenUtil
				.getScreenDensity(getApplicationContext());
		// Density up to 1.5 takes getSizeFour, up to 2.0 getSizeSevenTwo, anything higher
		// getSizeTen; a density of 3.0 takes getSizeTen.
		if (screenDensity <= 1.5f) {
			adBitmapUrl = splashAdBean.getSizeFour();
		} else if (screenDensity <= 2.0f) {
			adBitmapUrl = splashAdBean.getSizeSevenTwo();
		} else {
			adBitmapUrl = splashAdBean.getSizeTen();
		}
		// The cache key is the MD5 of the image URL, so an unchanged URL is read from the cache
		// and a new URL downloads again.
		addBitmap = LocalCacheUtil.loadCacheBitmap(MD5Util
				.stringToMD5(adBitmapUrl));
		if (addBitmap == null) {
			addBitmap = com.ami.bal.util.BitmapUtil.getBitmapFromHttp(adBitmapUrl);
			if (addBitmap != null)
				LocalCacheUtil.saveCacheBitmap(MD5Util.stringToMD5(adBitmapUrl),
						addBitmap);
		}
		// Only non-first starts ask the main thread to display the ad.
		if (!SharePreferenceUtil.isFirstStart()) {
			mWelcomeCompletedHandler.sendEmptyMessage(2);
		}
		// The timestamp becomes addTime, the start of the ad's minimum display window.
		return System.currentTimeMillis();
	}

	/**
	 * Logs event "21", starts the target with a slide-left animation and finishes, so Back cannot
	 * return to the splash.
	 */
	private void gotoMain() {
		CustomEventUtil.addEvent(getApplicationContext(), "21");
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	private void gotoGuide() {
		CustomEventUtil.addEvent(getApplicationContext(), "21");
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@Override
	protected void findView() {
		welcome_iv = (ImageView) findViewById(R.id.welcome_iv);
		ad_iv = (ImageView) findViewById(R.id.welcome_add_iv);
		version_tv = (TextView) findViewById(R.id.version_tv);
		pass_iv = (TextView) findViewById(R.id.welcome_pass_tv);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {
		pass_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The hasPass check stops repeated taps from starting MainActivity twice and tells
				// the ad thread not to navigate.
				if (!hasPass) {
					hasPass = true;
					gotoMain();
				}
			}
		});
		welcome_iv.setImageBitmap(BitmapUtil.changeBitmapForWelcome(this,
				getResources(), R.drawable.welcome));
		// With no stored login uuid, clears the cache folder and the stored XlwbUid if one is set,
		// then logs out.
		if (TextUtils.isEmpty(SharePreferenceUtil.getLoginUuid())) {
			if (!TextUtils.isEmpty(SharePreferenceUtil.getXlwbUid())) {
				Util.clearCacheFolder(getCacheDir(), System.currentTimeMillis());
				SharePreferenceUtil.setXlwbUid("");
			}
			SharePreferenceUtil.logout();
		}
	}

	@Override
	protected void initHandler() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's default key handling, including Back,
		// never runs here.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
