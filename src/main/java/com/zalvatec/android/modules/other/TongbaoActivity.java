/*
 * Shows the web page named by the launching intent's "url" extra in a WebView, with a progress
 * bar, a title taken from the page and a close button that finishes with a slide-right animation.
 * onCreate reads the extras, binds the views, sets up the WebView clients and the loading dialog,
 * and only then loads the URL, because loadData needs both url and mainWv. Each page start arms a
 * Timer. If progress has not reached 100 within TIMEOUT, the timer dismisses the loading dialog
 * and posts runnable to the main thread, which stops the load and offers a choice dialog. isLoaded
 * is shared between the progress callback on the UI thread and the timer thread.
 */
package com.zalvatec.android.modules.other;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.ProjectDetailActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TongbaoActivity extends App78BaseActivity {

	/*contents*/
	private WebView mainWv;
	private ImageView closeIv; 
	private ProgressBar wbLoadPb;
	protected TextView titleTv; 
	
	/*data*/
	private String url;
	/**
	 * Set to true by onProgressChanged at 100 and read by the timer task on its own thread to
	 * decide whether the page timed out.
	 */
	private boolean isLoaded = false;
	
	/**
	 * Created on the UI thread, so runnable posted from the timer thread runs where views and
	 * dialogs may be touched.
	 */
	final Handler handler = new Handler();
	/**
	 * Timer for the load in progress, replaced on each onPageStarted and cancelled on page finish
	 * and in onDestroy.
	 */
	private Timer timer;
	/**
	 * Delay before the first timeout check: 20000 ms, that is 20 seconds after a page starts.
	 */
	private long TIMEOUT = 20000L;//ms
	
	protected String from;
	protected String id;
	
	protected ValueCallback<Uri> mUploadMessage;
	protected final static int FILECHOOSER_RESULTCODE = 1;
	protected static final String APP_CACAHE_DIRNAME = "/webcache";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activities);
		getParams_2();
		findView();
		init();
		loadData();
	}
	/**
	 * Copies the "url", "from" and "id" extras; a missing extra leaves its field null, and url is
	 * passed as it is to loadUrl.
	 */
	private void getParams_2() {
		if (getIntent() != null) {
			url = getIntent().getStringExtra("url");
			from = getIntent().getStringExtra("from");
			id = getIntent().getStringExtra("id");
		}
	}

	@Override
	protected void findView() {
		mainWv = (WebView) findViewById(R.id.activities_wv);
		wbLoadPb = (ProgressBar) findViewById(R.id.web_load_pb);
		wbLoadPb.setMax(100);
		closeIv = (ImageView) findViewById(R.id.wb_top_closeIv);
		titleTv = (TextView) findViewById(R.id.wb_top_titleTv);
	}

	@Override
	protected void initHandler() {
		
	}

	@Override
	protected void loadData() {
		mainWv.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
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
		mainWv.setWebViewClient(new WebViewClient() {  

            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return super.shouldOverrideUrlLoading(view, url);  
            }  

            @Override  
            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
            	super.onPageStarted(view, url, favicon);
            	// Cancels the previous page's timer so only the most recent load can trigger a
            	// timeout.
            	if (timer != null) {
            		timer.cancel();
            	}
            	isLoaded = false;
            	// The final local reference lets the task cancel its own timer even after a later
            	// page start has replaced the timer field.
            	final Timer current = new Timer();
            	timer = current;
    			TimerTask tt = new TimerTask(){
					@Override
					public void run() {
						// Acts only while progress is below 100; it dismisses the loading dialog,
						// hands the dialog work to the UI thread and cancels its own timer so the
						// timeout fires once.
						if(!isLoaded){
							app78Dialog.cancel();
							handler.post(runnable);
							current.cancel();
							current.purge();
						}
					}
    				
    			};
    			// First run after TIMEOUT ms, then repeated every 1 ms until the timer is
    			// cancelled.
    			timer.schedule(tt, TIMEOUT, 1);
            }  

            @Override  
            public void onPageFinished(WebView view, String url) {  
            	app78Dialog.cancel();
                super.onPageFinished(view, url);  
                // Cancelling here means a page that finishes before TIMEOUT never reaches the
                // timeout dialog.
                timer.cancel();
				timer.purge();
            }  
        }); 
		mainWv.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onJsAlert(WebView view, String url,String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Uses the WebView's current title rather than the title argument.
				titleTv.setText(view.getTitle());
				super.onReceivedTitle(view, title);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				wbLoadPb.setProgress(newProgress);
				// Hides the bar and marks the load done, which is the flag the timer task checks.
				if(newProgress == 100){
					wbLoadPb.setVisibility(View.GONE);
					isLoaded = true;
				}
				super.onProgressChanged(view, newProgress);
			}
			
		});
		// Shown once during setup; dismissed by onPageFinished or by the timeout task.
		app78Dialog.showLoading("加载中...");
	}
	
	@Override
	protected void onDestroy() {
		// Stops a pending timeout and drops a queued runnable so no dialog is shown for a
		// destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	public class MyWebClient extends WebChromeClient{
		
	}
	
	
	/**
	 * Runs on the main thread after a timeout: stops the load and shows a dialog whose positive
	 * button sets ProjectDetailActivity.wantConsult to true before finishing, while the negative
	 * button only finishes; both use the slide-right animation, and touching outside cancels the
	 * dialog.
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			mainWv.stopLoading();
			Dialog d = new AlertDialog.Builder(TongbaoActivity.this)
					.setMessage("由于网络环境原因，暂时无法联系到客服，您可以使用留言方式咨询!")
					.setPositiveButton("去留言", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							ProjectDetailActivity.wantConsult = true;
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					})
					.setNegativeButton("返回项目", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					}).create();
			d.setCanceledOnTouchOutside(true);
			d.show();
		}
	};
	

}
