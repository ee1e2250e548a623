/*
 * Robolectric tests for the forgotten-password flow started from the login screen. setUp signs up
 * one account and removes the stored user id, so that launch shows the login screen. The reset
 * helper asks the fake server for an SMS code, types either that code or one sure to differ, and
 * submits a new password. The tests then check the resulting toast, whether the screen finishes,
 * and that a login with the new password reaches the main screen.
 */
package com.sylero.evidence.personalcenter.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {
    private static final String MOBILE = "13800000005";
    private Host host;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.signUp(MOBILE, "secret123");
        host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).edit().remove("userid").commit();
        login = host.launch();
        // Clears the activities started during launch, so peekNextStartedActivity only sees what a
        // test starts.
        shadowOf(host.app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Activity reset(boolean rightCode, String password) {
        Host.click(login, R.id.text_forget);
        Activity forget = Host.next(login);
        Host.type(forget, R.id.forget_phone, MOBILE);
        Host.click(forget, R.id.forget_verify);
        // The code is sent asynchronously, so this waits until the fake server has recorded one
        // for the number.
        Host.waitUntil(() -> host.server.smsCode(MOBILE) != null);
        String code = host.server.smsCode(MOBILE);
        // A wrong code is always different from the real one: if the server sent 000000 the test
        // types 111111, and otherwise it types 000000.
        Host.type(forget, R.id.forget_vernum, rightCode ? code : code.equals("000000") ? "111111" : "000000");
        Host.type(forget, R.id.forget_password, password);
        Host.type(forget, R.id.forget_passwordagain, password);
        // Resetting first makes the wait below end only on the answer to this submit.
        ShadowToast.reset();
        Host.click(forget, R.id.forget_btn);
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return forget;
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        Activity forget = reset(true, "fresh456");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());

        Host.type(login, R.id.username, MOBILE);
        Host.type(login, R.id.password, "fresh456");
        Host.click(login, R.id.button_login);
        // Login needs the device credential to be confirmed before it goes on to the server.
        Host.confirmCredential(login);
        Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongSmsCodeKeepsTheScreenWithTheServersMessage() {
        Activity forget = reset(false, "fresh456");
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // A refused code keeps the reset screen open, so the user can try again.
        assertFalse(forget.isFinishing());
    }
}
