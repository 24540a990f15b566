/*
 * Covers the settings screen reached from the user tab and the screens its rows open, with the
 * backend started before each test and stopped after it. openSettings keeps one SettingActivity
 * opened the way a user reaches it. settings() builds a second, separate instance to show what a
 * new screen reads from stored state, and open follows a row of the kept screen. The tests cover
 * the push switch, the cache size label and clearing, feedback before and after login, the about
 * screen's version, and the update intro with its download flow.
 */
package com.zalvatec.android.modules.user.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvatec.android.LegacyDownloadRequest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (the user tab's "设置" row) and the screens of its rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Set in openSettings before each test, so every test starts from a screen opened through the
     * tab.
     */
    private SettingActivity setting;

    /** The user tab's "设置" row opens it. */
    @Before
    public void openSettings() throws Exception {
        Backend.start();
        setting = LoginTest.open(LoginTest.userTab().get(), R.id.user_setting_rl, SettingActivity.class).get();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * A separate new instance: what it shows comes from stored state and not from the screen the
     * test has been clicking.
     */
    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    private <T extends android.app.Activity> T open(int row, Class<T> screen) {
        return LoginTest.open(setting, row, screen).get();
    }

    @Test
    public void aSwitchIsStored() {
        CheckBox push = (CheckBox) setting.findViewById(R.id.setting_push_message_cb);
        // The push switch starts checked. One click must clear the preference, and a newly built
        // screen must then show it unchecked.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(SharePreferenceUtil.isPushMessage());
        assertFalse(((CheckBox) settings().findViewById(R.id.setting_push_message_cb)).isChecked());
    }

    @Test
    public void cacheSizeShowsAndClearingEmptiesIt() throws Exception {
        // Puts a 2048-byte file in the image loader's disk cache, so the size label must read at
        // least 2.0KB.
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "cached"));
        out.write(new byte[2048]);
        out.close();
        final SettingActivity withCache = settings();
        final TextView size = (TextView) withCache.findViewById(R.id.setting_clean_cache_tv);
        // the main screen's images are in the cache too
        String shown = size.getText().toString();
        // The label has the form (n.nKB). The substring drops the leading ( and the trailing KB),
        // so (12.5KB) parses as 12.5.
        assertTrue(shown, shown.matches("\\(\\d+\\.\\d+KB\\)") && Double.parseDouble(shown.substring(1, shown.length() - 3)) >= 2.0);
        withCache.findViewById(R.id.setting_clean_cache_ll).performClick();
        // The label may change only after the click returns, so the test waits for (0.0KB) and
        // then checks that the file was deleted.
        Wait.until(() -> "(0.0KB)".equals(size.getText().toString()));
        assertFalse(new File(dir, "cached").exists());
    }

    @Test
    public void feedbackAsksForLoginThenReachesTheServer() throws Exception {
        FeedbackActivity feedback = open(R.id.setting_feedback_ll, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_info_et)).setText("希望增加更多餐饮项目");
        ((EditText) feedback.findViewById(R.id.feedback_contact_et)).setText("13800138000");
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        // When logged out, submitting shows 请先登录 and starts LoginActivity. After login state is
        // set, the same form must reach the backend, which stores the feedback with userid 1.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        SharePreferenceUtil.setIsLogin(true);
        SharePreferenceUtil.setUserid("1");
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        Wait.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = Backend.get().list("feedbacks").getJSONObject(0);
        assertEquals("1", sent.getString("userid"));
        assertEquals("希望增加更多餐饮项目", sent.getString("fbdesc"));
    }

    @Test
    public void aboutUsShowsTheVersion() {
        AboutUsActivity about = open(R.id.setting_about_us_ll, AboutUsActivity.class);
        assertEquals("版本号v1.0", ((TextView) about.findViewById(R.id.about_us_version)).getText().toString());
    }

    @Test
    @Config(shadows = LegacyDownloadRequest.class)
    public void versionRowOpensTheFunctionIntro() throws Exception {
        // The loaded URL carries version 1.0 and deviceType 1. The shadow WebView only records the
        // load, so progress 100 is fed to the chrome client by hand, and the bar must then be
        // hidden.
        final FunctionInfoActivity intro = open(R.id.setting_check_update_ll, FunctionInfoActivity.class);
        WebView web = (WebView) intro.findViewById(R.id.function_wb);
        assertEquals("http://api.shop.example/78_api/versionUpdate?version=1.0&deviceType=1", shadowOf(web).getLastLoadedUrl());
        View progress = intro.findViewById(R.id.web_load_pb);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // the update check finds the data file's newer version
        Wait.until(() -> intro.findViewById(R.id.top_ll).getVisibility() == View.VISIBLE);
        assertEquals("检测新版本：78商机 2", ((TextView) intro.findViewById(R.id.top_tv)).getText().toString());

        // a finished download that cannot be opened leaves the update free to be tapped again
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) intro.getSystemService(Context.DOWNLOAD_SERVICE));
        // Each of the two rounds taps update, confirms the dialog and waits for exactly one more
        // download request. A second request can only appear if the button still works after the
        // first completion.
        for (int tap = 1; tap <= 2; tap++) {
            intro.findViewById(R.id.update_bt).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // tap changes every round, so its value is copied into an effectively final local that
            // the lambda can capture.
            final int requests = tap;
            Wait.until(() -> downloads.getRequestCount() == requests);
            // The completion broadcast is limited to the app's own package. Idling the main looper
            // lets any receiver run before the next tap.
            intro.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(intro.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
