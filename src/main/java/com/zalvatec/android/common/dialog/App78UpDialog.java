/*
 * Update prompt opened from MainActivity with the data of a CheckUpdateBean. The message reads the
 * app name followed by a fixed string, then each entry of the bean's contents on its own line. The
 * confirm view starts the APK download through APKDownloadUtil unless the shared static flag shows
 * one already running, and both views close the dialog. show() makes the dialog non-cancelable, so
 * back presses and outside touches do not close it.
 */
package com.zalvatec.android.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.APKDownloadUtil;
import com.zalvatec.android.modules.other.MainActivity;
import com.zalvatec.android.modules.user.entity.CheckUpdateBean;

/**
 * 引导更新下载dialog
 */
public class App78UpDialog extends Dialog {

    private TextView dakaiTv;
    private TextView hulveTv;

    MainActivity activity;

    CheckUpdateBean checkUpdateBean;

    public App78UpDialog(MainActivity context, CheckUpdateBean update) {
        super(context);
        this.activity = context;
        this.checkUpdateBean = update;
        // With a transparent window background, only what the layout draws itself is visible
        // behind the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app78);
        TextView msgTv = (TextView) findViewById(R.id.msg_tv);
        msgTv.setText(activity.getResources().getString(R.string.app_name) + activity.getResources().getString(R.string.dialog_msg));
        // TextUtils.join iterates getContents(), so that list must be non-null; an empty list
        // leaves only a trailing newline after the heading.
        msgTv.append("\n" + TextUtils.join("\n", checkUpdateBean.getContents()));
        dakaiTv = (TextView) findViewById(R.id.dakai_tv);
        hulveTv = (TextView) findViewById(R.id.hulve_tv);

        dakaiTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag is set here, before the download thread starts, so a second tap in the
                // meantime shows the toast instead. release comes before bind so the receiver from
                // an earlier bind is unregistered before the static reference is replaced. The
                // file name passed to bind must match the one passed to installUpdateApk, because
                // the receiver builds the target path from it.
                if (!APKDownloadUtil.APK_DOWNLOADING) {
                    APKDownloadUtil.APK_DOWNLOADING = true;
                    APKDownloadUtil.release(activity);
                    APKDownloadUtil.bind(activity, activity.getPackageName(), "app78.apk");
                    APKDownloadUtil.installUpdateApk(checkUpdateBean.getDownLoadUrl(), "app78.apk", "78商机更新中...");

                } else {
                    Toast.makeText(activity, "正在下载中，请稍候", Toast.LENGTH_SHORT).show();
                }
                // Runs in both branches, so the prompt closes whether or not a new download
                // started.
                cancel();
            }
        });

        hulveTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void show() {
        super.show();
        // Applied after super.show(), so it holds for every display of this dialog.
        setCancelable(false);
    }
}
