/*
 * Tests registration through the login screen against a local backend that is started before each
 * test and stopped after it. The main test asks for an SMS code and reads it out of the backend's
 * smsCodes data. It then toggles the agreement checkbox, tries a wrong code and then the right
 * one, and fills the nickname and password screen. Finally it checks preferences, the stored user
 * and the user tab. The other two tests cover a phone that is already registered and the agreement
 * dialog. LoginTest supplies the helpers that build the main screen and follow its rows.
 */
package com.zalvatec.android.modules.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the login screen: SMS code, agreement, code check, nickname and password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Registration with this number succeeds, unlike 13800138000, which aRegisteredPhoneGetsNoCode
     * shows is already registered.
     */
    private static final String PHONE = "13900139000";

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void codeThenNicknameAndPasswordMakeALoggedInUser() throws Exception {
        ActivityController<MainActivity> main = LoginTest.userTab();
        final LoginActivity login = LoginTest.open(main.get(), R.id.userinfo_nickname_tv, LoginActivity.class).get();
        // The register link switches the same LoginActivity to its register form, which has its
        // own title.
        login.findViewById(R.id.right_login_regist_tv).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.right_regist_ll).getVisibility());
        assertEquals("新用户注册", ((TextView) login.findViewById(R.id.title_middle_tv)).getText().toString());

        ((EditText) login.findViewById(R.id.right_regist_tele_et)).setText(PHONE);
        login.findViewById(R.id.right_regist_vertify_btn).performClick();
        // The code is read from the backend's data once the request reaches it; the wait polls
        // until an entry for PHONE exists.
        Wait.until(() -> codes().getString(PHONE) != null);
        String code = codes().getString(PHONE);

        // the register button takes taps only while the agreement is ticked
        View register = login.findViewById(R.id.right_regist_regist_btn);
        // The checkbox starts ticked: the first click unticks it and makes the button unclickable,
        // and the second ticks it again.
        login.findViewById(R.id.right_regist_clauseChecker_cb).performClick();
        assertFalse(register.isClickable());
        login.findViewById(R.id.right_regist_clauseChecker_cb).performClick();
        assertTrue(register.isClickable());

        EditText codeEt = (EditText) login.findViewById(R.id.right_regist_vertify_et);
        // Picks a code that cannot match the real one by choosing its first digit. A real code of
        // 135790 starts with 1, so 200000 is typed; a real 482913 gets 100000.
        codeEt.setText("1".equals(code.substring(0, 1)) ? "200000" : "100000");
        register.performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        codeEt.setText(code);
        register.performClick();
        // peekNextStartedActivity lets the wait look without consuming, so getNextStartedActivity
        // can still take the intent afterwards.
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NicknamePasswordActivity.class.getName(), next.getComponent().getClassName());

        final NicknamePasswordActivity names = Robolectric.buildActivity(NicknamePasswordActivity.class, next).setup().get();
        ((EditText) names.findViewById(R.id.nnps_email_et)).setText("新用户");
        ((EditText) names.findViewById(R.id.nnps_password_et)).setText("abc123");
        names.findViewById(R.id.next_tv).performClick();
        // The screen finishes once the server accepts. The new user is id 2 and sits at index 1 of
        // the backend's users list.
        Wait.until(() -> names.isFinishing());
        assertTrue(SharePreferenceUtil.isLogin());
        assertEquals("2", SharePreferenceUtil.getUserid());
        assertEquals("新用户", SharePreferenceUtil.getNickname());
        JSONObject user = Backend.get().list("users").getJSONObject(1);
        assertEquals(PHONE, user.getString("phonenum"));
        assertEquals("abc123", user.getString("password"));
        // Pausing and resuming the main screen runs its resume path, after which the user tab must
        // show the new nickname.
        main.pause().resume();
        assertEquals("新用户", LoginTest.nickname(main.get()));
    }

    @Test
    public void aRegisteredPhoneGetsNoCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.right_login_regist_tv).performClick();
        ((EditText) login.findViewById(R.id.right_regist_tele_et)).setText("13800138000");
        // For an already registered number the request ends in a toast, and the button keeps its
        // 获取验证码 label.
        login.findViewById(R.id.right_regist_vertify_btn).performClick();
        Wait.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.right_regist_vertify_btn)).getText().toString());
    }

    @Test
    public void agreementDialogShowsTheAssetText() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.right_login_regist_tv).performClick();
        // Only the start of the dialog text is compared; the cancle button must close the dialog.
        login.findViewById(R.id.right_regist_clauseShower_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("注册协议", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.mess_tv)).getText().toString().startsWith("78商机用户注册协议"));
        dialog.findViewById(R.id.cancle).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Maps each phone number to the code the backend issued for it. fastjson's getString gives
     * null for a number with no entry, which is what the wait in the main test polls on.
     */
    private static JSONObject codes() {
        return Backend.get().data.getJSONObject("smsCodes");
    }
}
