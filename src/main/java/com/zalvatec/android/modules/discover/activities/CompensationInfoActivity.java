/*
 * Shows a static page bundled in the app's assets inside a WebView, under a title bar whose left
 * icon closes the screen with a slide-right animation; onCreate inflates the layout, findView
 * binds the views, init wires them, and loadData and initHandler do nothing.
 */
package com.zalvatec.android.modules.discover.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseActivity;

public class CompensationInfoActivity extends App78BaseActivity {
	
	private ImageView returnIv;
	private TextView titleTv;
	private WebView compensation_info_web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compensation_info);
		findView();
		init();
	}

	@Override
	protected void findView() {
		returnIv = (ImageView)this.findViewById(R.id.title_left_iv);
		titleTv = (TextView)this.findViewById(R.id.title_middle_tv);
		compensation_info_web = (WebView)this.findViewById(R.id.compensation_info_web);
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	protected void init() {
		titleTv.setText("先行赔付");
		returnIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The transition is set right after finish so that it applies to this screen's
				// exit.
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		compensation_info_web.loadUrl(" file:///android_asset/data/page.html ");
	}

	@Override
	protected void initHandler() {
		
	}

}
