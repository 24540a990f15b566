/*
 * Shows the compensation-in-advance entry screen. onCreate reads an optional "from" source, binds
 * the views, then init wires the title back button, the project button and the info text. The
 * project button logs event "78" with the source through CustomEventUtil and opens
 * CompensationActivity with the same "from". The info text opens CompensationInfoActivity.
 * loadData and initHandler are overridden but do nothing here.
 */
package com.zalvatec.android.modules.discover.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

/**
 * 先行赔付主页
 * 
 */
public class CompenInAdvanceActivity extends App78BaseActivity {

	private ImageView returnIv;
	private TextView titleTv;
	private TextView compensation_info;
	private Button compensation_project_btn;

	// 点击来源
	private String from = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compensation);
		getParams_2();
		findView();
		init();
	}

	private void getParams_2() {
		// Keeps the default "1" when there is no intent or the extra is null or empty.
		if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
			from = getIntent().getStringExtra("from");
		}
	}

	@Override
	protected void findView() {
		returnIv = (ImageView) findViewById(R.id.title_left_iv);
		titleTv = (TextView) findViewById(R.id.title_middle_tv);
		compensation_info = (TextView) findViewById(R.id.compensation_info);
		compensation_project_btn = (Button) findViewById(R.id.compensation_project_btn);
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
				CompenInAdvanceActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// 项目按钮点击事件
		compensation_project_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The event is logged before the next screen starts, tagged with the source read
				// in getParams_2.
				CustomEventUtil.addEvent(CompenInAdvanceActivity.this, "78", from);
				Intent i = new Intent(CompenInAdvanceActivity.this, CompensationActivity.class);
				// from is forwarded as a String extra so the next screen receives the same source
				// value.
				i.putExtra("from", "" + from);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// 提示信息点击事件
		compensation_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CompenInAdvanceActivity.this, CompensationInfoActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void initHandler() {
	}

}
