/*
 * Robolectric tests for the login screen with the stored user id removed. The tests cover a
 * fingerprint login after a sign-up, the local input checks, a wrong password and a server switch
 * dialog opened by a special phone number. The results are checked through toasts, dialogs, the
 * next started activity, the "qmqz" preferences and the local User table. Each test uses its own
 * Host, which tearDown stops.
 */
package com.sylero.evidence.personalcenter.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String MOBILE = "13800000002", PASSWORD = "secret123";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The user signed up on this device earlier and has logged out since: the launch shows the login screen. */
    private Activity loginScreen() {
        int userId = host.signUp(MOBILE, PASSWORD);
        // Deleting the local row means that a successful login must write the User row again, and
        // the fingerprint test reads it back.
        EDatabaseHelper.getInstance().updateData("delete from User where userId = " + userId);
        return launchLoggedOut();
    }

    private Activity launchLoggedOut() {
        // Without a stored user id, launch must land on LoginActivity, which the assert checks
        // before any test goes on.
        host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).edit().remove("userid").commit();
        Activity login = host.launch();
        assertTrue(login instanceof LoginActivity);
        shadowOf(host.app).clearNextStartedActivities();
        return login;
    }

    private static void logIn(Activity login, String mobile, String password) {
        Host.type(login, R.id.username, mobile);
        Host.type(login, R.id.password, password);
        Host.click(login, R.id.button_login);
    }

    @Test
    public void fingerprintLoginReachesTheHomeScreen() {
        Activity login = loginScreen();
        // The shadow sensor reports hardware and one enrolled fingerprint, so login shows the
        // fingerprint dialog rather than asking for the device credential.
        ShadowFingerprintManager sensor = Shadow.extract(host.app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        logIn(login, MOBILE, PASSWORD);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The login goes on only after the simulated fingerprint succeeds, so the wait starts
        // after it.
        sensor.authenticationSucceeds();
        Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        int userId = host.server.userId(MOBILE);
        assertEquals(userId, host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).getInt("userid", 0));
        assertEquals(MOBILE, EDatabaseHelper.getInstance().selectUserBean("select * from User where userId = " + userId).get(0).getAccount());
        // The stored password must not equal the typed one, so the row does not keep it in plain
        // form.
        assertNotEquals(PASSWORD, ((Map) EDatabaseHelper.getInstance().selectData("select * from User where userId = " + userId).get(0)).get("password"));
    }

    @Test
    public void inputChecksRefuseBeforeAskingForTheCredential() {
        Activity login = launchLoggedOut();
        // Each case holds a mobile, a password and the expected toast. The 5 and 17 character
        // passwords get the same message a wrong password gets, but these cases are refused
        // without any credential step or started activity.
        String[][] cases = {{"", PASSWORD, "手机号码不能为空"}, {"1380000", PASSWORD, "请输入正确的手机号码"},
                {MOBILE, "", "密码不能为空"}, {MOBILE, "12345", "账号或密码不正确，请重试"},
                {MOBILE, "12345678901234567", "账号或密码不正确，请重试"}};
        for (String[] c : cases) {
            logIn(login, c[0], c[1]);
            // The message names the failing mobile/password pair.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Activity login = loginScreen();
        logIn(login, MOBILE, "wrong123");
        Host.confirmCredential(login);
        Host.waitUntil(() -> "账号或密码不正确，请重试".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void hiddenPhoneNumberSwitchesTheServer() {
        Activity login = launchLoggedOut();
        // The three dialog positions, in order, must store ServerType 100, 101 and 102.
        int[] types = {100, 101, 102};
        for (int which = 0; which < types.length; which++) {
            // Typing this number with an empty password opens the server dialog instead of the
            // empty-password refusal.
            logIn(login, "20186666666", "");
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("切换服务器", dialog.getTitleView().getText().toString());
            dialog.getRecyclerView().getChildAt(which).performClick();
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            // Idling the main looper runs any queued work from the button click before the
            // preference is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(types[which], host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).getInt("ServerType", 0));
        }
        // Switching the server never leaves the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
