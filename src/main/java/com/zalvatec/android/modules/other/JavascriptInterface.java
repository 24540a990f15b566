/*
 * A bridge object for a WebView's JavaScript. On API 17 and above, page scripts can call only show
 * and doWebShare, the two methods annotated with @JavascriptInterface.
 */
package com.zalvatec.android.modules.other;

import android.app.Activity;
import android.widget.Toast;

import com.zalvatec.android.modules.user.utils.Util;

public class JavascriptInterface {

	private Activity mContext;
	private String from, id;

	public JavascriptInterface(Activity context, String from, String id) {
		this.mContext = context;
		this.from = from;
		this.id = id;
	}

	@android.webkit.JavascriptInterface
	public void show(String str) {
		Util.showSToast(mContext, str);
	}
	
	public void lowShow(String str) {
	}

	public void highShow(String str) {
	}

	/**
	 * All four arguments are ignored, and a fixed long toast is shown instead of sharing.
	 */
	@android.webkit.JavascriptInterface
	public void doWebShare(String str, String str2, String str3, String str4) {
		Toast.makeText(mContext, "本App暂不支持第三方分享", Toast.LENGTH_LONG).show();
	}

}
