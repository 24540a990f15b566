/*
 * Shows a web page requested with the installed version name and checks the server for a newer
 * build. onCreate wires the views, builds the page address in initWeb, loads it, then starts the
 * update check. The check's handler shows top_ll with the server version code when that code is
 * higher than the installed one. Tapping update_bt asks for confirmation and starts an APK
 * download through APKDownloadUtil, guarded by that class's static APK_DOWNLOADING flag.
 * checkUpdateBean is filled by the check's handler and read by the update dialog.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.APKDownloadUtil;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.entity.CheckUpdateBean;
import com.zalvatec.android.modules.user.utils.UpdateLogic;
import com.zalvatec.android.modules.user.utils.Util;

public class FunctionInfoActivity extends App78BaseActivity {
	private ImageView titleLeftIv;
	private TextView titleMidTv,top_tv;
	private WebView function_wb;
	private LinearLayout top_ll;
	private Button update_bt;
	/**
	 * Page address carrying the version name and a deviceType=1 query parameter.
	 */
	private String url;

	private ProgressBar wbLoadPb;
	private Dialog alertDialog;
	
	private CheckUpdateBean checkUpdateBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as window features must be.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.user_functioninfo);
		findView();
		init();
		// Order matters: init calls initWeb, which assigns url, before loadData loads it; swapping
		// them would load a null address.
		loadData();
		CheckUpdata();
	}

	@Override
	protected void findView() {
		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMidTv = (TextView) findViewById(R.id.title_middle_tv);

		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		top_tv = (TextView) findViewById(R.id.top_tv);
		update_bt = (Button) findViewById(R.id.update_bt);

		function_wb = (WebView) findViewById(R.id.function_wb);
		wbLoadPb = (ProgressBar) findViewById(R.id.web_load_pb);

		titleMidTv.setText("功能介绍");
	}

	@Override
	protected void loadData() {
		function_wb.loadUrl(url);

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void init() {
		titleLeftIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 左上角返回箭头
				FunctionInfoActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		update_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// alertDialog holds what show() returns, so the negative button can cancel it
				// later.
				alertDialog = new AlertDialog.Builder(FunctionInfoActivity.this)
				.setMessage("检查到新版本")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// APK_DOWNLOADING is static and shared by every caller of APKDownloadUtil;
						// because it is set before the download starts, a second tap on the
						// confirm button only shows the "downloading" toast.
						if(!APKDownloadUtil.APK_DOWNLOADING) {
							APKDownloadUtil.APK_DOWNLOADING = true;
							
							// release is called before bind, both with this activity, and the file
							// name given to bind matches the one passed to installUpdateApk.
							APKDownloadUtil.release(FunctionInfoActivity.this);
			
							APKDownloadUtil.bind(FunctionInfoActivity.this, FunctionInfoActivity.this.getPackageName(), "app78.apk");
							// The download address comes from checkUpdateBean, which is set only
							// when the update check's handler received flag 1.
							APKDownloadUtil.installUpdateApk(checkUpdateBean.getDownLoadUrl(), "app78.apk", "78商机更新中...");
						} else {
							Toast.makeText(FunctionInfoActivity.this, "正在下载中，请稍候", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(alertDialog != null) alertDialog.cancel();
					}
				})
				.show();
			}
		});

		initWeb();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb() {
		url = "http://api.shop.example/78_api/versionUpdate?version="
				+ PackageUtil.getAppVersionName() + "&deviceType=" + 1;
		WebSettings webSet = function_wb.getSettings();
		webSet.setBuiltInZoomControls(false);
		webSet.setLoadWithOverviewMode(true);
		webSet.setDomStorageEnabled(true);
		webSet.setUseWideViewPort(true);
		webSet.setDefaultTextEncodingName("utf-8");
		webSet.setLoadsImagesAutomatically(true);// 自动加载图片

		function_wb.setWebChromeClient(new MyWebClient());
		function_wb.setWebViewClient(new WebViewClient() {
			// Any certificate error cancels the request instead of proceeding, so the page is not
			// loaded over a connection whose certificate failed.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
			        SslError error) {
			    // 证书错误时中止连接
			    handler.cancel();
			}
		});
	}

	public class MyWebClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Progress runs from 0 to 100; the bar is hidden once a load reaches 100 and is not
			// made visible again here.
			wbLoadPb.setProgress(newProgress);
			if (newProgress == 100)
				wbLoadPb.setVisibility(View.GONE);
			super.onProgressChanged(view, newProgress);
		};
	}

	@Override
	protected void initHandler() {

	}

	@SuppressLint("HandlerLeak")
	private void CheckUpdata() {
		// UpdateLogic.update receives this handler and the activity. Results arrive as messages
		// whose Bundle holds an int "flag": 1 comes with a serialized CheckUpdateBean under
		// "message", and 2 marks a failure with an optional Exception in msg.obj. Other flags are
		// ignored.
		UpdateLogic.update(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int flag = msg.getData().getInt("flag");
				switch (flag) {
				case 1:
					int curCode;
					int severCode;
					checkUpdateBean = (CheckUpdateBean) msg.getData()
							.getSerializable("message");

					curCode = PackageUtil.getAppVersionCode();
					severCode = Integer.valueOf(checkUpdateBean.getVerCode());
					// Compares integer version codes: an installed 12 against a server "15" shows
					// the banner with 15, while an equal or lower server code hides it.
					if (curCode < severCode) {// 有新版本
						top_ll.setVisibility(View.VISIBLE);
						top_tv.setText("检测新版本：78商机 " + severCode);
					} else {
						top_ll.setVisibility(View.GONE);
					}

					break;
				case 2:
					// Same split as in the feedback screen: only an exception message containing
					// "net is not Active" gives the network toast, and everything else gives the
					// generic check-failed toast.
					if(msg.obj != null && msg.obj instanceof Exception){
	                 	Exception e = (Exception)msg.obj;
	                 	if(e.getMessage() != null && e.getMessage().contains("net is not Active")){
	                     	Util.showSToast(getApplicationContext(), "网络连接失败，请检查您的网络");
	                 	} else {
	                 		Toast.makeText(getApplicationContext(), "检查失败",
	                 			Toast.LENGTH_LONG).show();
	                 	}
	                 	
					}else{
						Toast.makeText(getApplicationContext(), "检查失败",
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
