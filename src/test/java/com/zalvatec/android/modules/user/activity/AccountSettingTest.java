/*
 * Runs the account screen and the screens behind its rows against the local backend, each test
 * starting logged in as user 1. The setup stores that login in SharePreferenceUtil, builds the
 * user tab, and taps its header to reach AccountSettingActivity through LoginTest's helpers. Each
 * test then drives one row's screen and checks both the stored preference and the matching field
 * of the backend's first user record. Where the account screen must show a change, its controller
 * is paused and resumed so it redraws before the row text is read.
 */
package com.zalvatec.android.modules.user.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.other.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account screen (opened from the user tab's header when logged in) and the screens of its rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {

    /**
     * Kept so the logout test can resume the main screen and read the user tab's header
     * afterwards.
     */
    private ActivityController<MainActivity> main;
    /**
     * Controller of the account screen; pausing and resuming it makes the rows redraw after a
     * child screen has saved a change.
     */
    private ActivityController<AccountSettingActivity> controller;
    private AccountSettingActivity account;

    /** Logged in as user 1, as the login screen stores it; the user tab's header opens the account screen. */
    @Before
    public void loggedIn() throws Exception {
        Backend.start();
        // The login is stored before userTab() builds the main screen, so the header tap below
        // reaches the account screen.
        SharePreferenceUtil.setIsLogin(true);
        SharePreferenceUtil.setUserid("1");
        SharePreferenceUtil.setPhonenum("13800138000");
        SharePreferenceUtil.setNickname("测试用户");
        SharePreferenceUtil.setSex("1");
        SharePreferenceUtil.setPreferences("");
        SharePreferenceUtil.setLoginUuid("uuid-13800138000");
        main = LoginTest.userTab();
        controller = LoginTest.open(main.get(), R.id.user_center_rl, AccountSettingActivity.class);
        account = controller.get();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * Taps one of the account screen's rows and returns the screen it opened; LoginTest.open fails
     * first if the tap started any other screen class.
     */
    private <T extends android.app.Activity> T open(int row, Class<T> screen) {
        return LoginTest.open(account, row, screen).get();
    }

    /**
     * The first record of the backend's users list, read anew at each call, which is the record of
     * the logged-in user 1.
     */
    private static JSONObject user() {
        return Backend.get().list("users").getJSONObject(0);
    }

    @Test
    public void nicknameChangeRefusesALoneUnderscore() throws Exception {
        final NickNameModifyActivity modify = open(R.id.account_setting_nickname_ll, NickNameModifyActivity.class);
        EditText name = (EditText) modify.findViewById(R.id.nn_modify_name_et);
        assertEquals("测试用户", name.getText().toString());
        // A lone underscore is refused on the spot: the toast is read right after the click, with
        // no wait.
        name.setText("_");
        modify.findViewById(R.id.next_tv).performClick();
        assertEquals("用户名格式错误", ShadowToast.getTextOfLatestToast());

        // A valid name is sent, and the screen finishing marks the end of the save; only then are
        // the stored and server-side nicknames compared.
        name.setText("新昵称");
        modify.findViewById(R.id.next_tv).performClick();
        Wait.until(() -> modify.isFinishing());
        assertEquals("新昵称", SharePreferenceUtil.getNickname());
        assertEquals("新昵称", user().getString("nickname"));
        // the user id and login token go over https
        assertTrue(Backend.get().last("/api/v1/my/detail/upload/uuid").secure);
        controller.pause().resume();
        assertEquals("新昵称", ((TextView) account.findViewById(R.id.account_setting_nickname_tv)).getText().toString());
    }

    @Test
    public void sexIsChosenInTheSheet() throws Exception {
        account.findViewById(R.id.account_setting_sex_ll).performClick();
        // The sheet's second option reuses the gallery row's id; picking it stores sex "2" only
        // once the request returns, so the test waits on the stored value.
        account.findViewById(R.id.head_icon_gallery_ll).performClick();// 女
        Wait.until(() -> "2".equals(SharePreferenceUtil.getSex()));
        assertEquals("2", user().getString("sex"));
    }

    @Test
    public void phoneChangeWithItsCode() throws Exception {
        final String phone = "13700137000";
        UpdatePhoneNum update = open(R.id.account_setting_change_phone_ll, UpdatePhoneNum.class);
        ((EditText) update.findViewById(R.id.updatetel_et)).setText(phone);
        update.findViewById(R.id.vertify_btn).performClick();
        // The backend records each code it sends under the phone in smsCodes; the entry showing up
        // means the code request has reached it, and the code is then typed as if received by SMS.
        Wait.until(() -> Backend.get().data.getJSONObject("smsCodes").getString(phone) != null);
        // A short pause and a main-looper idle let work posted by the reply run before the code is
        // entered.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        ((EditText) update.findViewById(R.id.vertify_et)).setText(Backend.get().data.getJSONObject("smsCodes").getString(phone));
        update.findViewById(R.id.update_phonenum_tv).performClick();
        // Submitting opens a confirmation AlertDialog; its positive button completes the change,
        // and the idle runs what that click posted before the checks.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(phone, SharePreferenceUtil.getPhonenum());
        assertEquals(phone, user().getString("phonenum"));
        assertTrue(Backend.get().last("/api/v1/authCode/getPhoneAuth").secure && Backend.get().last("/api/v1/authCode/updatePhoneAuth/uuid").secure);
    }

    @Test
    public void preferencesArePickedAndStored() throws Exception {
        // The money and category rows share one options list, lLv: each row tap shows it filled
        // for that row, and the option taps pick money row 0 and then category row 1.
        final PreferenceSettingActivity prefs = open(R.id.account_setting_preference_ll, PreferenceSettingActivity.class);
        ListView list = (ListView) prefs.findViewById(R.id.lLv);
        prefs.findViewById(R.id.preference_setting_money_pl).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        list.getAdapter().getView(0, null, list).performClick();
        prefs.findViewById(R.id.preference_setting_catagory_pl).performClick();
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("5万以下", ((TextView) prefs.findViewById(R.id.preference_setting_money_tv)).getText().toString());
        prefs.findViewById(R.id.next_tv).performClick();
        Wait.until(() -> prefs.isFinishing());
        // Both picks end up as one string, and the stored preference and the server record must
        // hold the same value.
        assertEquals("0_1,1_2", SharePreferenceUtil.getPreferences());
        assertEquals("0_1,1_2", user().getString("preferences"));
        // The account row shows the picked labels joined by a space, read only after the account
        // screen resumes.
        controller.pause().resume();
        assertEquals("5万以下 服装", ((TextView) account.findViewById(R.id.account_setting_preferences_tv)).getText().toString());
    }

    @Test
    public void passwordChangeChecksTheOldOne() throws Exception {
        // Opened from the account row, this screen shows the old-password field; the reset mode
        // used in ForgotPasswordTest hides it.
        final UpdatePasswdActivity change = open(R.id.account_setting_change_passwd_ll, UpdatePasswdActivity.class);
        assertTrue(change.findViewById(R.id.original_passwd_ll).isShown());
        // no confirmation row: this screen reads none
        assertFalse(change.findViewById(R.id.confirm_new_passwd_ll).isShown());
        EditText old = (EditText) change.findViewById(R.id.original_passwd_et);
        ((EditText) change.findViewById(R.id.new_passwd_et)).setText("newpass2");
        // A wrong old password brings the refusal toast and leaves the backend's password at
        // 123456.
        old.setText("wrong1");
        change.findViewById(R.id.update_passwd_tv).performClick();
        Wait.until(() -> "原密码输入错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", user().getString("password"));

        old.setText("123456");
        change.findViewById(R.id.update_passwd_tv).performClick();
        Wait.until(() -> change.findViewById(R.id.update_ok_ll).getVisibility() == View.VISIBLE);
        assertEquals("newpass2", user().getString("password"));
    }

    @Test
    public void logoutClearsTheLogin() {
        // Logout goes through the dialog's logout row; the checks run straight after the click
        // with no wait, so the login flag is cleared and the screen finishes within the click
        // itself.
        account.findViewById(R.id.account_setting_logout_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.logout_dialog_logout_ll).performClick();
        assertFalse(SharePreferenceUtil.isLogin());
        assertTrue(account.isFinishing());
        // Resuming the main screen redraws the user tab, whose header falls back to the log-in
        // prompt.
        main.pause().resume();
        assertEquals("点击登录", LoginTest.nickname(main.get()));
    }
}
