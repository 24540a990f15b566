/*
 * Walks one password reset end to end against a backend started fresh for the test. It goes from
 * the login screen's forgot link to RetrievePasswdActivity, where the SMS code is read from the
 * backend and entered, then on to UpdatePasswdActivity in its reset mode. It ends with a login
 * using the new password through LoginTest.login.
 */
package com.zalvatec.android.modules.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password: the code sent to the phone, a new password set in the reset mode, then a login with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * The phone of the backend's first user, whose password the test replaces.
     */
    private static final String PHONE = "13800138000";

    /**
     * Each test gets its own backend, started before it and stopped after it.
     */
    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void codeThenNewPasswordThenLogin() throws Exception {
        final LoginActivity login = LoginTest.open(LoginTest.userTab().get(), R.id.userinfo_nickname_tv, LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.right_login_tele_et)).setText(PHONE);
        // The phone typed on the login screen is passed on, so the retrieve screen opens with it
        // already filled in.
        login.findViewById(R.id.right_login_forgetpwd_tv).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RetrievePasswdActivity.class.getName(), next.getComponent().getClassName());

        final RetrievePasswdActivity retrieve = Robolectric.buildActivity(RetrievePasswdActivity.class, next).setup().get();
        assertEquals(PHONE, ((EditText) retrieve.findViewById(R.id.temp_login_tele_et)).getText().toString());
        retrieve.findViewById(R.id.temp_pwd_btn).performClick();
        // The code is read from the backend's smsCodes record instead of a real SMS; the wait
        // covers the send request's round trip.
        Wait.until(() -> Backend.get().data.getJSONObject("smsCodes").getString(PHONE) != null);
        ((EditText) retrieve.findViewById(R.id.temp_pwd_et)).setText(Backend.get().data.getJSONObject("smsCodes").getString(PHONE));
        retrieve.findViewById(R.id.forget_login_btn).performClick();
        // The code check is a request, so the test waits until a next screen has been started
        // before taking it.
        Wait.until(() -> shadowOf(retrieve).peekNextStartedActivity() != null);
        next = shadowOf(retrieve).getNextStartedActivity();
        assertEquals(UpdatePasswdActivity.class.getName(), next.getComponent().getClassName());
        // the phone and its code go over https
        assertTrue(Backend.get().last("/api/v1/my/password/temporary/www").secure && Backend.get().last("/api/v1/my/password/temporary/check").secure);

        final UpdatePasswdActivity reset = Robolectric.buildActivity(UpdatePasswdActivity.class, next).setup().get();
        // Reached from the retrieve screen, UpdatePasswdActivity hides the old-password row, so
        // only the new password is entered.
        assertEquals(View.GONE, reset.findViewById(R.id.original_passwd_ll).getVisibility());
        ((EditText) reset.findViewById(R.id.new_passwd_et)).setText("reset88");
        reset.findViewById(R.id.update_passwd_tv).performClick();
        Wait.until(() -> reset.findViewById(R.id.update_ok_ll).getVisibility() == View.VISIBLE);
        // The backend's first user now holds reset88, and the done button leads back to
        // LoginActivity.
        assertEquals("reset88", Backend.get().list("users").getJSONObject(0).getString("password"));
        reset.findViewById(R.id.done_update_passwd_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // A fresh login with the new password must finish the screen and leave the login flag set.
        final LoginActivity again = LoginTest.login(PHONE, "reset88");
        Wait.until(() -> again.isFinishing());
        assertTrue(SharePreferenceUtil.isLogin());
    }
}
