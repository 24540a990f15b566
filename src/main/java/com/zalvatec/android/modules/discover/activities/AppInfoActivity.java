/*
 * Shows the detail page of one app chosen by the "id" intent extra. onCreate binds the views, sets
 * up a horizontal screenshot gallery and starts a background fetch whose parsed JSON is stored in
 * the shared field jo. The fetch thread posts message 1 or 2 to the main-thread handler, which
 * fills the text fields and icon, then the gallery and its row of position dots. The download
 * button fetches the download URL on a second thread and passes it through downLoadHandler to
 * UpdateApkUtil. A package broadcast receiver is registered in onCreate and unregistered in
 * onDestroy; it counts an install when the added package matches the app picked for download.
 */
package com.zalvatec.android.modules.discover.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.modules.discover.adapter.GalleryAdapter;
import com.zalvatec.android.modules.discover.utils.UpdateApkUtil;
import com.zalvatec.android.modules.discover.widget.MyRecyclerView;
import com.zalvatec.android.modules.other.ImageViewActivity;
import com.zalvatec.android.modules.user.entity.AppListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情页面
 *
 */
@SuppressLint("Registered")
public class AppInfoActivity extends Activity {

	/**
	 * Detail id from the launching intent; a missing extra becomes "", which onCreate treats as a
	 * bad parameter.
	 */
	private String id;
	private ImageView backIv;
	private TextView title;
	private LinearLayout dotContain;

	private CacheImageView app_info_iv;
	private TextView app_information_tv;
	private TextView app_info_title_tv;
	private TextView app_info_info_tv;
	private TextView app_version_tv;
	private TextView app_size_tv;
	private TextView app_info_download_btn;

	private MyRecyclerView mRecyclerView;
	private GalleryAdapter mAdapter;
	/**
	 * Screenshot URLs. The same list object is handed to GalleryAdapter in init and later to
	 * ImageViewActivity, so it is filled in place rather than replaced.
	 */
	private ArrayList<String> mDatas;
	/**
	 * One dot per screenshot, in the same order as mDatas, so a gallery position is also the index
	 * of its dot.
	 */
	private List<ImageView> dotViews = new ArrayList<>();
	/**
	 * Detail JSON, written on the fetch thread and read on the main thread only after message 1
	 * arrives. It starts as an empty object, so a download click before the load finishes finds no
	 * "id" and shows a toast.
	 */
	private JSONObject jo = new JSONObject();
	/**
	 * Runs on the main thread. Message 1 means jo holds the detail, so the text fields are filled
	 * before the gallery. Message 2 shows a load-error toast, and the exception carried in obj is
	 * not read.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initAll();
				init_im_group();
				break;
			case 2:
				Toast.makeText(AppInfoActivity.this, "加载异常", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_info);
		id = getIntent().getExtras().getString("id") == null ? "" : getIntent().getExtras().getString("id");
		if (id.equals("")) {
			Toast.makeText(AppInfoActivity.this, "参数错误！", Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		findView();
		init();
		registerSDCardListener();
	}

	private void findView() {
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText("应用详情");

		app_info_iv = (CacheImageView) findViewById(R.id.app_info_iv);
		// 应用详情页面使用RecyclerView
		mRecyclerView = (MyRecyclerView) findViewById(R.id.id_recyclerview_horizontal);
		dotContain = (LinearLayout) findViewById(R.id.dot_contain);// 装点的布局

		app_information_tv = (TextView) findViewById(R.id.app_information_tv);
		app_info_title_tv = (TextView) findViewById(R.id.app_info_title_tv);
		app_info_info_tv = (TextView) findViewById(R.id.app_info_info_tv);
		app_version_tv = (TextView) findViewById(R.id.app_version_tv);
		app_size_tv = (TextView) findViewById(R.id.app_size_tv);
		app_info_download_btn = (TextView) findViewById(R.id.app_info_download_btn);
	}

	/**
	 * 加载application详情数据
	 */
	private void loadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A null parse result sends message 2. A thrown exception also ends in message
					// 2, with the exception attached.
					jo = JSON.parseObject(HttpUtil.get("http://api.example/app_api/api/v1/findAPP/getDetail?id=" + id));
					handler.sendEmptyMessage(jo != null ? 1 : 2);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void initRecycler() {
		// Dots are built before the scroll listener is set, so onChange finds a dot for every
		// position.
		initDot();
		mAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(AppInfoActivity.this, ImageViewActivity.class);
				intent.putStringArrayListExtra("images", mDatas);
				intent.putExtra("clickedIndex", position);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		mRecyclerView.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {

			@Override
			public void onChange(View view, int position) {
				// Exactly one dot is highlighted. For example, with 3 images and position 1, dots
				// 0 and 2 get hui and dot 1 gets lan.
				for (int i = 0; i < dotViews.size(); i++) {
					if (position == i) {
						((ImageView) dotViews.get(i)).setBackgroundResource(R.drawable.lan);
					} else {
						((ImageView) dotViews.get(i)).setBackgroundResource(R.drawable.hui);
					}
				}
			}
		});

	}

	/**
	 * 初始化点
	 */
	@SuppressLint("InlinedApi")
	private void initDot() {
		// Runs after mDatas is filled and adds one dot per screenshot. Only the first dot is
		// highlighted, to match the gallery's starting position.
		for (int i = 0; i < mDatas.size(); i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 10 px right margin between dots.
			layoutParams.setMargins(0, 0, 10, 0);
			ImageView dotView = new ImageView(this);
			if (i == 0) {
				dotView.setBackgroundResource(R.drawable.lan);
			} else {
				dotView.setBackgroundResource(R.drawable.hui);
			}
			dotView.setLayoutParams(layoutParams);
			dotView.setScaleType(ImageView.ScaleType.FIT_XY);
			dotViews.add(dotView);
			dotContain.addView(dotView);
		}
	}

	private void initAll() {
		// Each value is read by key from jo. The text fields are filled first, then the icon, then
		// the download button.
		app_information_tv.setText(jo.getString("appDetails"));
		app_info_title_tv.setText(jo.getString("appName"));
		app_info_info_tv.setText(jo.getString("content"));
		app_version_tv.setText("版本：" + jo.getString("version"));
		app_size_tv.setText("大小：" + jo.getString("size"));
		initInfoIV(app_info_iv, jo.getString("appHeadImage"));
		setInfoIvSize();

		// The package name, file name and download URL from the detail are passed to UpdateApkUtil
		// together with the button.
		AppListBean appList = new AppListBean();
		appList.setPackageName(jo.getString("packageName"));
		appList.setFileName(jo.getString("fileName"));
		appList.setDownloadUrl(jo.getString("downloadUrl"));
		UpdateApkUtil.setDownLoadBtn(this, appList, app_info_download_btn);
	}

	private void setInfoIvSize() {
		// Sets the icon view to the pixel size of the placeholder drawable as decoded for this
		// screen, so the loaded icon fills the same box as the placeholder.
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zwt_200_200);
		int height;
		int width;
		height = mBitmap.getHeight();
		width = mBitmap.getWidth();
		ViewGroup.LayoutParams params = app_info_iv.getLayoutParams();
		params.width = width;
		params.height = height;
		app_info_iv.setLayoutParams(params);
	}

	private void initInfoIV(CacheImageView image,String url){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// The icon is cached in memory and on disk and loads after a 1000 ms delay, with the
		// placeholder shown while it loads.
		DisplayImageOptions options = builder.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).delayBeforeLoading(1000).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(false).showImageOnLoading(R.drawable.zwt_200_200).displayer(new SimpleBitmapDisplayer()).build();
		String logoUrl = "";
		if(url!=null){
			logoUrl = url;
			// Any value starting with "http", including https, is used as is. A relative path such
			// as "/img/a.png" gets the API base prepended.
			if(!logoUrl.startsWith("http")){
				logoUrl = "http://api.example/app_api" + logoUrl;
			}
		}
		// A null or empty URL falls back to the placeholder drawable.
		if(!logoUrl.equals("")){
			image.load(logoUrl,options,null);
		}else{
			image.setImageResource(R.drawable.zwt_200_200);
		}
	}

	@SuppressLint("InlinedApi")
	private void init_im_group() {
		String imageGroup;
		// findAPPImage holds a JSON array string of objects, each with an imageUrl. Null, "" or
		// "[]" collapses and hides both the gallery and the dots.
		if (jo.getString("findAPPImage") == null) {
			imageGroup = "";
		} else {
			imageGroup = jo.getString("findAPPImage");
		}

		if (!imageGroup.equals("") && !imageGroup.equals("[]")) {
			JSONArray ja = JSON.parseArray(imageGroup);
			for (int i = 0; i < ja.size(); i++) {
				// This local jo shadows the detail field only inside the loop body.
				JSONObject jo = ja.getJSONObject(i);
				mDatas.add(jo.getString("imageUrl"));
            }
			// The gallery gets its full height before the adapter is refreshed, so items lay out
			// at the screenshot height.
			setRecyclerViewHeight(1);
			mAdapter.setDatas(mDatas);
			mAdapter.notifyDataSetChanged();
			// initRecycler needs mDatas already filled, because initDot builds one dot per entry.
			initRecycler();
		} else {
			setRecyclerViewHeight(0);
			mRecyclerView.setVisibility(View.GONE);
			dotContain.setVisibility(View.GONE);
		}
	}

	private void setRecyclerViewHeight(int i) {
		// Any nonzero i uses the decoded height of the placeholder screenshot drawable. An i of 0
		// collapses the view to zero height.
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zwt_388_710);
		int height;
		height = mBitmap.getHeight();
		ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
		if (i == 0) {
			params.height = 0;
		} else {
			params.height = height;
		}
		mRecyclerView.setLayoutParams(params);
	}

	private void init() {
		// 设置RecyclerView管理器
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		// 初始化数据
		mDatas = new ArrayList<>();
		// The adapter shares mDatas, which init_im_group later fills before calling setDatas and
		// notifyDataSetChanged.
		mAdapter = new GalleryAdapter(this, mDatas);
		mRecyclerView.setAdapter(mAdapter);
		// The fetch starts only after the adapter is attached, so the handler never meets a null
		// mAdapter.
		loadData();
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppInfoActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		app_info_download_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The "id" in jo is present only after a successful detail load. selectApp is set
				// here so that both downLoadHandler and the install receiver know which package
				// was chosen.
				if (jo != null && jo.getString("id") != null) {
					selectApp = new AppListBean();
					selectApp.setFileName(jo.getString("fileName"));
					selectApp.setPackageName(jo.getString("packageName"));
					getAppUrl(jo.getString("id"));
					FindAppActivity.installCount(id);
				} else {
					Toast.makeText(AppInfoActivity.this, "下载地址为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Null until the first download click, which the install receiver checks before comparing
	 * package names.
	 */
	private AppListBean selectApp;
	/**
	 * Message 1 means appUrl was parsed. The download starts only with a non-empty URL, a package
	 * name and a file name. Otherwise, and on message 0, a toast says the address is empty.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				selectApp.setDownloadUrl(appUrl.getString("downloadUrl"));
				if (selectApp.getDownloadUrl() != null && !selectApp.getDownloadUrl().equals("") && selectApp.getPackageName() != null && selectApp.getFileName() != null) {
					UpdateApkUtil.download_apk(AppInfoActivity.this, selectApp);
				} else {
					Toast.makeText(AppInfoActivity.this, "下载地址为空！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AppInfoActivity.this, "下载地址为空！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Response of the getUrl request, written on the worker thread before message 1 is sent.
	 */
	private JSONObject appUrl;

	private void getAppUrl(final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					appUrl = JSON.parseObject(HttpUtil.get("https://api.example/app_api/api/v1/findAPP/getUrl?id=" + id));
					if (appUrl != null) {
						downLoadHandler.sendEmptyMessage(1);
					} else {
						downLoadHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					downLoadHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page with the same slide-out animation as the title back button and
		// consumes the event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 监听应用安装、卸载、替换的广播
	private void registerSDCardListener() {
		// The "package" data scheme is needed for the package broadcasts to match, since they
		// carry a package: URI.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);

		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);

		intentFilter.addDataScheme("package");

		registerReceiver(apkInstallListener, intentFilter);
	}

	private final BroadcastReceiver apkInstallListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_PACKAGE_ADDED has an effect. The URI's scheme-specific part is the
			// package name, and it is compared with the app chosen for download.
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// 未点击下载时没有选中的应用
				if (selectApp != null && intent.getData() != null && intent.getData().getSchemeSpecificPart().equals(selectApp.getPackageName())) {
					FindAppActivity.installCount(id);
				}
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
				
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver field is final and set at construction, so this check is always true and
		// the registration made in onCreate is always undone.
		if(apkInstallListener!=null)
			unregisterReceiver(apkInstallListener);
	}
}
