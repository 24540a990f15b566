/*
 * Shows the page from the "url" extra in a WebView with JavaScript enabled. Scripts can reach a
 * JavascriptInterface, built from the "from" and "id" extras, under the name android. onCreate
 * reads the extras, then init configures the WebView and shows a loading dialog, and loadData
 * starts the load. onPageFinished dismisses the dialog, and a progress bar tracks progress until
 * it reaches 100. Links on the starting URL's host stay in this view, other links go to an
 * external app, and Back steps through page history first.
 */
package com.zalvatec.android.modules.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseActivity;

/**
 * 网页界面：banner、活动和先行赔付的网页。页面脚本可以通过 JavascriptInterface 调用应用。
 */
public class WebActivity extends App78BaseActivity {

	/*contents*/
	private WebView mainWv;
	private ImageView closeIv;
	private ProgressBar wbLoadPb;
	private TextView titleTv;

	/*data*/
	private String url;
	private String from;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activities);
		url = getIntent().getStringExtra("url");
		from = getIntent().getStringExtra("from");
		id = getIntent().getStringExtra("id");
		findView();
		init();
		loadData();
	}

	@Override
	protected void findView() {
		mainWv = (WebView) findViewById(R.id.activities_wv);
		wbLoadPb = (ProgressBar) findViewById(R.id.web_load_pb);
		// Matches the 0 to 100 scale that WebChromeClient reports progress in.
		wbLoadPb.setMax(100);
		closeIv = (ImageView) findViewById(R.id.wb_top_closeIv);
		titleTv = (TextView) findViewById(R.id.wb_top_titleTv);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void init() {
		closeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		mainWv.getSettings().setJavaScriptEnabled(true);
		mainWv.addJavascriptInterface(new JavascriptInterface(this, from, id), "android");
		mainWv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站链接在本界面内打开；其他网站交给浏览器，不带应用的脚本接口
				String host = Uri.parse(url).getHost();
				// Hosts are compared exactly, so a subdomain counts as another site. A link with
				// no host, such as mailto:, also goes to the external handler.
				if (host != null && host.equals(Uri.parse(WebActivity.this.url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true stops the WebView from navigating by itself; every link goes
				// through one of the two branches above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Can run several times for one visit, for example after a redirect, and
				// cancelling an already cancelled dialog has no further effect.
				app78Dialog.cancel();
				super.onPageFinished(view, url);
			}
		});
		mainWv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleTv.setText(title);
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				wbLoadPb.setProgress(newProgress);
				// Hidden once the load is complete and shown again as soon as a new page starts
				// loading.
				wbLoadPb.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
		// Shown after both clients are attached and before loadData starts the load, so the
		// page-finished callback can close it.
		app78Dialog.showLoading("加载中...");
	}

	@Override
	protected void loadData() {
		mainWv.loadUrl(url);
	}

	@Override
	protected void initHandler() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页里后退
		if (keyCode == KeyEvent.KEYCODE_BACK && mainWv.canGoBack()) {
			mainWv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
