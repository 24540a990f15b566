/*
 * Shows the stored user portrait in a round image view and closes when the image is tapped.
 */
package com.zalvatec.android.modules.user.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.RoundImageView;
import com.zalvatec.android.modules.base.App78BaseActivity;

public class HeadRivActivity extends App78BaseActivity {
	private RoundImageView headRiv;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_headriv);
        // findView must run first so that headRiv is set before the portrait is applied below.
        findView();
        
        // 设置头像
		String porta = SharePreferenceUtil.getPortrait();
		// isEmpty covers both null and the empty string, so a user with no saved portrait gets the
		// bundled default drawable instead.
		if (TextUtils.isEmpty(porta)) {
			Bitmap userIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.grzx_tx_s);
			headRiv.setImageBitmap(userIcon);
			
		} else {
			// The portrait value is read again from preferences and handed to RoundImageView.load.
			headRiv.load(SharePreferenceUtil.getPortrait());
			
		}
		
		headRiv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HeadRivActivity.this.finish();
			}
		});
	}


	@Override
	protected void findView() {
		headRiv = (RoundImageView) findViewById(R.id.zoom_image_view);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void init() {}

	@Override
	protected void initHandler() {}
}
