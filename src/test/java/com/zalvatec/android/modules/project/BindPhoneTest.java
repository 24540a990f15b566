/*
 * Opens the phone-binding screen with no logged-in user and checks that it starts the login screen
 * and finishes itself; the to, from and pid extras are the ones a project detail passes.
 */
package com.zalvatec.android.modules.project;

import android.content.Intent;

import com.zalvatec.android.modules.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind phone opened without a login sends the user to log in first (the bind itself: LoginTest's third-party login). */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Test
    public void notLoggedInOpensLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        intent.putExtra("to", ProjectDetailActivity.class.getName());
        intent.putExtra("from", ProjectDetailActivity.class.getName());
        intent.putExtra("pid", "1001");
        // Only create() runs, so both the login Intent and finish() come from onCreate, before any
        // resume.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bind.isFinishing());
    }
}
