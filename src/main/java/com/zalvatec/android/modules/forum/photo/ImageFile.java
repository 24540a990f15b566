/*
 * Shows the photo folder picker as a screen without a title, with its grid filled by
 * FolderAdapter. The cancel button and the back key both just finish it. Each instance adds itself
 * to PublicWay.activityList when it is created.
 */
package com.zalvatec.android.modules.forum.photo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.forum.adapter.FolderAdapter;
import com.zalvatec.android.modules.forum.utils.PublicWay;

public class ImageFile extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the platform throws once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plugin_camera_image_file);
        PublicWay.activityList.add(this);
        mContext = this;

        bt_cancel = (Button) findViewById(R.id.cancel);
        bt_cancel.setOnClickListener(new CancelListener());

        GridView gridView = (GridView) findViewById(R.id.fileGridView);
        TextView textView = (TextView) findViewById(R.id.headerTitle);
        textView.setText(R.string.photo);
        folderAdapter = new FolderAdapter(this);
        gridView.setAdapter(folderAdapter);
    }

    private class CancelListener implements OnClickListener {//取消按钮的监听器
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Back is consumed and finishes the activity; other keys keep their default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Button bt_cancel;
    private Context mContext;
    private FolderAdapter folderAdapter;
}
