package com.zalvatec.android.modules.project;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.user.activity.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind phone from the detail's red packet: the SMS code, then the password, ends with the phone stored. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
        JSONObject user = new JSONObject();
        user.put("userid", "2");
        user.put("phonenum", "");
        user.put("password", "");
        user.put("nickname", "新用户");
        Backend.get().list("users").add(user);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static Intent fromDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        intent.putExtra("to", ProjectDetailActivity.class.getName());
        intent.putExtra("from", ProjectDetailActivity.class.getName());
        intent.putExtra("pid", "1001");
        return intent;
    }

    @Test
    public void codeThenPasswordStoresThePhone() throws Exception {
        SharePreferenceUtil.setIsLogin(true);
        SharePreferenceUtil.setUserid("2");
        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, fromDetail()).setup().get();
        ((EditText) bind.findViewById(R.id.bind_phone_tele_et)).setText("13912345678");
        bind.findViewById(R.id.bind_phone_vertify_btn).performClick();
        Wait.until(() -> Backend.get().data.getJSONObject("smsCodes") != null
                && Backend.get().data.getJSONObject("smsCodes").getString("13912345678") != null);
        String code = Backend.get().data.getJSONObject("smsCodes").getString("13912345678");

        // a wrong code is refused by the server
        ((EditText) bind.findViewById(R.id.bind_phone_vertify_et)).setText("000000".equals(code) ? "111111" : "000000");
        bind.findViewById(R.id.bind_phone_regist_btn).performClick();
        Wait.until(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) bind.findViewById(R.id.bind_phone_vertify_et)).setText(code);
        bind.findViewById(R.id.bind_phone_regist_btn).performClick();
        Wait.until(() -> shadowOf(bind).peekNextStartedActivity() != null);
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(SetPasswdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13912345678", next.getStringExtra("phonenum"));
        assertEquals(code, next.getStringExtra("authcode"));

        final SetPasswdActivity set = Robolectric.buildActivity(SetPasswdActivity.class, next).setup().get();
        EditText password = (EditText) set.findViewById(R.id.new_passwd_et);
        EditText confirm = (EditText) set.findViewById(R.id.confirm_new_passwd_et);
        password.setText("abc12");
        confirm.setText("abc12");
        set.findViewById(R.id.update_passwd_tv).performClick();
        assertEquals("密码位数为6到20位", ShadowToast.getTextOfLatestToast());
        password.setText("abc 123");
        confirm.setText("abc 123");
        set.findViewById(R.id.update_passwd_tv).performClick();
        assertEquals("密码只能输入字母、数字、下划线和特殊字符", ShadowToast.getTextOfLatestToast());
        password.setText("abc_123");
        confirm.setText("abc_124");
        set.findViewById(R.id.update_passwd_tv).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

        confirm.setText("abc_123");
        set.findViewById(R.id.update_passwd_tv).performClick();
        Wait.until(set::isFinishing);
        assertEquals("13912345678", SharePreferenceUtil.getPhonenum());
        assertTrue(bind.isFinishing());
        JSONObject user = Backend.get().list("users").getJSONObject(Backend.get().list("users").size() - 1);
        assertEquals("13912345678", user.getString("phonenum"));
        assertEquals("abc_123", user.getString("password"));
    }

    @Test
    public void notLoggedInOpensLogin() {
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, fromDetail()).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bind.isFinishing());
    }
}
