/*
 * Tests the login screen, and holds the helpers other test classes use to reach screens as a user
 * would, each test running against a backend started for it. userTab() rebuilds the main screen on
 * its user tab, open() taps a view and builds the screen the app's Intent names, and login() fills
 * in and submits LoginActivity without waiting. The tests cover a password login that stores the
 * profile, and a QQ login that binds a phone through the red packet, then logs in by password
 * before a WeChat login adds a third user. They also cover a password the server refuses and
 * inputs refused before any request.
 */
package com.zalvatec.android.modules.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.other.MainActivity;
import com.zalvatec.android.modules.base.FragmentFactory;
import com.zalvatec.android.modules.project.BindPhoneActivity;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.project.ProjectDetailTest;
import com.zalvatec.android.modules.project.SetPasswdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone and password login (the user tab's "点击登录" opens LoginActivity with no extras). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** A fresh server a test, started inside the sandbox (so that its https answers the app's TLS client). */
    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /** The main screen on its user tab, as a new start of the app (the tab fragments live as long as the process). */
    static ActivityController<MainActivity> userTab() {
        // The fragment cache is cleared first, so the tab's fragments are created anew for this
        // test instead of reused from an earlier one.
        FragmentFactory.getAllLivedFragments().clear();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_bottom_user_pl).performClick();
        // Idling the main looper runs work the tab switch posted, so the header shows its state
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a view and starts the screen it opens with the Intent the app built. */
    static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> screen) {
        // The screen is built from the app's own Intent, keeping its extras; the class check stops
        // a test early if the tap started some other screen.
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static String nickname(MainActivity main) {
        return ((TextView) main.findViewById(R.id.userinfo_nickname_tv)).getText().toString();
    }

    /** A login on the screen the user tab's "点击登录" opens (no extras). */
    static LoginActivity login(String phone, String password) {
        // No Intent is given, matching the start without extras that the user tab's prompt makes.
        // The method returns right after the tap, so callers wait for the result or read a toast
        // themselves.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.right_login_tele_et)).setText(phone);
        ((EditText) activity.findViewById(R.id.right_login_passwd_et)).setText(password);
        activity.findViewById(R.id.right_login_login_btn).performClick();
        return activity;
    }

    @Test
    public void rightPasswordStoresTheProfileAndTheUserTabShowsTheNickname() throws Exception {
        ActivityController<MainActivity> main = userTab();
        assertEquals("点击登录", nickname(main.get()));
        final LoginActivity activity = open(main.get(), R.id.userinfo_nickname_tv, LoginActivity.class).get();
        ((EditText) activity.findViewById(R.id.right_login_tele_et)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.right_login_passwd_et)).setText("123456");
        activity.findViewById(R.id.right_login_login_btn).performClick();
        Wait.until(() -> activity.isFinishing());
        // The stored profile, including the business and signing flags and the portrait URL, comes
        // from the backend's answer for user 1.
        assertTrue(SharePreferenceUtil.isLogin());
        assertEquals("1", SharePreferenceUtil.getUserid());
        assertEquals("测试用户", SharePreferenceUtil.getNickname());
        assertEquals("13800138000", SharePreferenceUtil.getPhonenum());
        assertEquals("uuid-13800138000", SharePreferenceUtil.getLoginUuid());
        assertTrue(SharePreferenceUtil.isBusiness());
        assertTrue(SharePreferenceUtil.isTongBaoSign());
        assertEquals("http://images.example/img/user/1.png", SharePreferenceUtil.getPortrait());
        // Resuming the main screen redraws the header with the stored nickname.
        main.pause().resume();
        assertEquals("测试用户", nickname(main.get()));
    }

    @Test
    public void qqLoginHasNoPhoneUntilTheRedPacketBindsOneThenThePasswordLogsIn() throws Exception {
        ActivityController<MainActivity> main = userTab();
        final LoginActivity login = open(main.get(), R.id.userinfo_nickname_tv, LoginActivity.class).get();
        // The QQ button logs in without a phone; the backend adds the QQ user as its second
        // record, read at index 1.
        login.findViewById(R.id.right_qqLogin_btn).performClick();
        Wait.until(login::isFinishing);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        JSONObject qq = Backend.get().list("users").getJSONObject(1);
        assertEquals("qq", qq.getString("platform"));
        assertEquals(qq.getString("relevanceId"), SharePreferenceUtil.getQQUid());
        assertEquals(qq.getString("userid"), SharePreferenceUtil.getUserid());
        // With no phone stored, the red packet below sends the user to bind one first.
        assertEquals("", SharePreferenceUtil.getPhonenum());
        main.pause().resume();
        assertEquals(qq.getString("nickname"), nickname(main.get()));

        // the red packet asks for a phone first: the SMS code, then a password
        ProjectDetailActivity detail = ProjectDetailTest.open("1001");
        detail.findViewById(R.id.project_detail_body_redpackage_iv).performClick();
        // The looper is idled one second before the started screen is read.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        ((EditText) bind.findViewById(R.id.bind_phone_tele_et)).setText("13912345678");
        bind.findViewById(R.id.bind_phone_vertify_btn).performClick();
        // The code comes from the backend's smsCodes record for the number.
        Wait.until(() -> Backend.get().data.getJSONObject("smsCodes").getString("13912345678") != null);
        String code = Backend.get().data.getJSONObject("smsCodes").getString("13912345678");
        ((EditText) bind.findViewById(R.id.bind_phone_vertify_et)).setText("000000".equals(code) ? "111111" : "000000");
        bind.findViewById(R.id.bind_phone_regist_btn).performClick();
        Wait.until(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.bind_phone_vertify_et)).setText(code);
        // With the right code the bind screen starts SetPasswdActivity; the test waits for it
        // since the check is a request.
        bind.findViewById(R.id.bind_phone_regist_btn).performClick();
        Wait.until(() -> shadowOf(bind).peekNextStartedActivity() != null);
        next = shadowOf(bind).getNextStartedActivity();
        assertEquals(SetPasswdActivity.class.getName(), next.getComponent().getClassName());
        // the phone and its code go over https
        assertTrue(Backend.get().last("/api/v1/authCode/binding/getPhoneAuth").secure && Backend.get().last("/api/v1/authCode/binding/updatePhoneAuth").secure);

        final SetPasswdActivity set = Robolectric.buildActivity(SetPasswdActivity.class, next).setup().get();
        EditText password = (EditText) set.findViewById(R.id.new_passwd_et);
        EditText confirm = (EditText) set.findViewById(R.id.confirm_new_passwd_et);
        assertTrue(confirm.isShown());
        // Tapping the show-password button drops the password mask from the confirm field too.
        set.findViewById(R.id.view_passwd_btn).performClick();
        assertFalse(confirm.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each case is refused before any request, so its toast is read right after the click:
        // five characters falls below the 6 to 20 range, a space is not an allowed character, and
        // a differing confirmation is a mismatch.
        for (String[] refused : new String[][] {{"abc12", "abc12", "密码位数为6到20位"},
                {"abc 123", "abc 123", "密码只能输入字母、数字、下划线和特殊字符"}, {"abc_123", "abc_124", "两次输入密码不一致"}}) {
            password.setText(refused[0]);
            confirm.setText(refused[1]);
            set.findViewById(R.id.update_passwd_tv).performClick();
            assertEquals(refused[2], ShadowToast.getTextOfLatestToast());
        }
        // The password field still holds abc_123 from the last case, so only the confirmation must
        // be changed to match it.
        confirm.setText("abc_123");
        set.findViewById(R.id.update_passwd_tv).performClick();
        Wait.until(set::isFinishing);
        // Setting the password finishes both SetPasswdActivity and the bind screen behind it.
        assertTrue(bind.isFinishing());
        assertEquals("13912345678", SharePreferenceUtil.getPhonenum());
        // The check reads qq, the record object fetched from the backend earlier, so it passes
        // only if the backend updated that same object.
        assertEquals("13912345678", qq.getString("phonenum"));

        // now the red packet is taken
        detail.findViewById(R.id.project_detail_body_redpackage_iv).performClick();
        // A second red packet tap now goes through, and the backend's taken list records the QQ
        // user's id.
        Wait.until(() -> Backend.get().list("redPacketsTaken").size() == 1);
        assertEquals(qq.getString("userid"), Backend.get().list("redPacketsTaken").getJSONObject(0).getString("userid"));

        // after logout the bound phone logs in with its password; WeChat gives another user
        logout(main);
        // The bound phone, with the password set above, logs back in as the QQ user.
        final LoginActivity byPassword = login("13912345678", "abc_123");
        Wait.until(byPassword::isFinishing);
        assertEquals(qq.getString("userid"), SharePreferenceUtil.getUserid());
        logout(main);
        // A WeChat login makes the third user record, at index 2, with userid 3.
        final LoginActivity wx = Robolectric.buildActivity(LoginActivity.class).setup().get();
        wx.findViewById(R.id.right_wxLogin_btn).performClick();
        Wait.until(wx::isFinishing);
        assertEquals(3, Backend.get().list("users").size());
        assertEquals("3", SharePreferenceUtil.getUserid());
        assertEquals(Backend.get().list("users").getJSONObject(2).getString("relevanceId"), SharePreferenceUtil.getWXUid());
    }

    /** Logs out through the account screen that the user tab's header opens. */
    private static void logout(ActivityController<MainActivity> main) {
        // The main screen is resumed first, so its header reflects the current login and opens the
        // account screen.
        main.pause().resume();
        AccountSettingActivity account = open(main.get(), R.id.user_center_rl, AccountSettingActivity.class).get();
        account.findViewById(R.id.account_setting_logout_tv).performClick();
        // The logout row of the dialog clears the login flag within the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_logout_ll).performClick();
        assertFalse(SharePreferenceUtil.isLogin());
    }

    @Test
    public void wrongPasswordShowsTheServersText() throws Exception {
        // The toast must carry the backend's own refusal text, while the screen stays open and no
        // login is stored.
        LoginActivity activity = login("13800138000", "654321");
        Wait.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(SharePreferenceUtil.isLogin());
    }

    @Test
    public void badPhoneOrEmptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        // Both numbers differ from the valid 13800138000: the first starts with 12, and the second
        // has only ten digits.
        login("12800138000", "123456");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        login("1380013800", "123456");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        login("13800138000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The pause gives any request that was sent time to reach the backend before the check
        // that no login request was recorded.
        Thread.sleep(200);
        assertNull(Backend.get().last("/api/v1/my/login"));
    }
}
