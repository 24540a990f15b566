package com.zalvatec.android.modules.user.activity;

import android.widget.EditText;

import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.useraction.UserActionLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        UserActionLogic.userAction = null;// the analytics these screens queued (a static list) stay out of other tests
    }

    static LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.right_login_tele_et)).setText(phone);
        ((EditText) activity.findViewById(R.id.right_login_passwd_et)).setText(password);
        activity.findViewById(R.id.right_login_login_btn).performClick();
        return activity;
    }

    @Test
    public void rightPasswordStoresTheProfile() throws Exception {
        final LoginActivity activity = login("13800138000", "123456");
        Wait.until(() -> activity.isFinishing());
        assertTrue(SharePreferenceUtil.isLogin());
        assertEquals("1", SharePreferenceUtil.getUserid());
        assertEquals("测试用户", SharePreferenceUtil.getNickname());
        assertEquals("13800138000", SharePreferenceUtil.getPhonenum());
        assertEquals("uuid-13800138000", SharePreferenceUtil.getLoginUuid());
        assertTrue(SharePreferenceUtil.isBusiness());
        assertTrue(SharePreferenceUtil.isTongBaoSign());
        assertEquals("http://images.example/img/user/1.png", SharePreferenceUtil.getPortrait());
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
