package com.zalvatec.android.modules.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.other.MainActivity;
import com.zalvatec.android.modules.base.FragmentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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
        FragmentFactory.getAllLivedFragments().clear();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_bottom_user_pl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a view and starts the screen it opens with the Intent the app built. */
    static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> screen) {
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
        assertTrue(SharePreferenceUtil.isLogin());
        assertEquals("1", SharePreferenceUtil.getUserid());
        assertEquals("测试用户", SharePreferenceUtil.getNickname());
        assertEquals("13800138000", SharePreferenceUtil.getPhonenum());
        assertEquals("uuid-13800138000", SharePreferenceUtil.getLoginUuid());
        assertTrue(SharePreferenceUtil.isBusiness());
        assertTrue(SharePreferenceUtil.isTongBaoSign());
        assertEquals("http://images.example/img/user/1.png", SharePreferenceUtil.getPortrait());
        main.pause().resume();
        assertEquals("测试用户", nickname(main.get()));
    }

    @Test
    public void wrongPasswordShowsTheServersText() throws Exception {
        LoginActivity activity = login("13800138000", "654321");
        Wait.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(SharePreferenceUtil.isLogin());
    }

    @Test
    public void badPhoneOrEmptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        login("12800138000", "123456");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        login("1380013800", "123456");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        login("13800138000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertNull(Backend.get().last("/api/v1/my/login"));
    }
}
