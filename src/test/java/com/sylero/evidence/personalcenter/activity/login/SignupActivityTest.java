/*
 * Robolectric tests of the sign-up screen, driven through the Host helper that setUp builds fresh
 * for each test and tearDown stops. Each test opens the login screen, taps its sign-up link and
 * works the sign-up activity by typing and clicking. It then checks toasts, started activities,
 * dialogs, shared preferences and database rows. Host's server hands out SMS codes and user ids;
 * one test instead points the app at its own local HTTP server, which fails every request.
 */
package com.sylero.evidence.personalcenter.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.database.User;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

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
public class SignupActivityTest {
    /**
     * MOBILE has 11 digits; the seven-digit "1380000" in the input checks is the malformed case.
     */
    private static final String MOBILE = "13800000003", PASSWORD = "secret123";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Activity signupScreen() {
        Activity login = host.launch();
        Host.click(login, R.id.text_signup);
        Activity signup = Host.next(login);
        // The started-activity queue read by getNextStartedActivity also holds the
        // login-to-sign-up start, so it is cleared here; later checks then see only what the
        // sign-up screen starts.
        shadowOf(host.app).clearNextStartedActivities();
        return signup;
    }

    private static void fill(Activity signup, String mobile, String code, String password, String again) {
        Host.type(signup, R.id.username, mobile);
        Host.type(signup, R.id.vernum, code);
        Host.type(signup, R.id.password, password);
        Host.type(signup, R.id.passwordagain, again);
    }

    @Test
    public void signUpNearTheWestOfficeReachesTheHomeScreen() {
        // This GPS fix is served as the last known location, and it is what the test links to the
        // organization value 1 checked at the end.
        Location shanghai = new Location(LocationManager.GPS_PROVIDER);
        shanghai.setLatitude(31.22);
        shanghai.setLongitude(121.48);
        shanghai.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, shanghai);
        Activity signup = signupScreen();
        Host.click(signup, R.id.contract);
        // Popping the contract screen's start here leaves MainActivity as the next start read
        // after sign-up.
        assertEquals(ContractActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());

        Host.type(signup, R.id.username, MOBILE);
        Host.click(signup, R.id.verify);
        // The code reaches the server only after the tap has been handled, so the test polls until
        // it appears rather than reading it at once.
        Host.waitUntil(() -> host.server.smsCode(MOBILE) != null);
        fill(signup, MOBILE, host.server.smsCode(MOBILE), PASSWORD, PASSWORD);
        Host.click(signup, R.id.agree);
        Host.click(signup, R.id.button_signup);
        Host.confirmCredential(signup);
        // Sign-up moves on to another screen only after the credential step and the server reply,
        // hence the wait.
        Host.waitUntil(() -> shadowOf(signup).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        int userId = host.server.userId(MOBILE);
        // The default of 0 makes a missing "userid" fail, unless the server itself gave id 0.
        assertEquals(userId, host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).getInt("userid", 0));
        User row = EDatabaseHelper.getInstance().selectUserBean("select * from User where userId = " + userId).get(0);
        assertEquals(MOBILE, row.getAccount());
        assertEquals(1, row.getOrganization());
        // The row's password column must not hold the typed text, so the password is not stored
        // locally as entered.
        assertNotEquals(PASSWORD, ((Map) EDatabaseHelper.getInstance().selectData("select * from User where userId = " + userId).get(0)).get("password"));
    }

    @Test
    public void anEmptyAnswerToTheSignUpEndsItsWait() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the ServerHost
        // address.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // A length of -1 sends the headers with no body.
            ex.sendResponseHeaders(500, -1); // an error status, no content
            ex.close();
        });
        empty.start();
        try {
            Activity signup = signupScreen();
            // commit writes at once, so the sign-up request made after this goes to the failing
            // server.
            host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).edit()
                    .putString("ServerHost", "http://127.0.0.1:" + empty.getAddress().getPort()).commit();
            fill(signup, MOBILE, "123456", PASSWORD, PASSWORD);
            Host.click(signup, R.id.agree);
            Host.click(signup, R.id.button_signup);
            Host.confirmCredential(signup);
            Host.waitUntil(() -> "服务端返回异常".equals(ShadowToast.getTextOfLatestToast()));
            // The latest dialog is the loading dialog shown while the request ran; it must be
            // closed once the error toast appears.
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void inputChecksRefuseWithTheirMessages() {
        Activity signup = signupScreen();
        // The verify button checks the number before asking for a code, so neither case may
        // request one.
        for (String[] c : new String[][]{{"", "手机号码不能为空"}, {"1380000", "请输入正确的手机号码"}}) {
            Host.type(signup, R.id.username, c[0]);
            Host.click(signup, R.id.verify);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Each row makes every earlier field valid, so its toast comes from the first check that
        // fails. The last row is fully valid but agree was never clicked.
        String[][] cases = {{"", "123456", PASSWORD, PASSWORD, "手机号码不能为空"},
                {"1380000", "123456", PASSWORD, PASSWORD, "请输入正确的手机号码"},
                {MOBILE, "", PASSWORD, PASSWORD, "验证码不能为空"},
                {MOBILE, "123456", "", "", "密码不能为空"},
                {MOBILE, "123456", "12345", "12345", "密码格式不正确，请输入6~16位密码"},
                {MOBILE, "123456", PASSWORD, "", "确认密码不能为空"},
                {MOBILE, "123456", PASSWORD, "secret124", "确认密码与上次密码不一致，请重新输入"},
                {MOBILE, "123456", PASSWORD, PASSWORD, "请点击同意用户注册协议"}};
        for (String[] c : cases) {
            fill(signup, c[0], c[1], c[2], c[3]);
            Host.click(signup, R.id.button_signup);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(signup).getNextStartedActivity());
        // No check passed, so the server never issued a code for MOBILE.
        assertNull(host.server.smsCode(MOBILE));
    }

    @Test
    public void deviceNeedsALockScreenOrAFingerprint() {
        KeyguardManager keyguard = (KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE);
        // With no secure lock screen and no enrolled fingerprint, sign-up is refused before any
        // request.
        shadowOf(keyguard).setIsKeyguardSecure(false);
        Activity signup = signupScreen();
        fill(signup, MOBILE, "123456", PASSWORD, PASSWORD);
        Host.click(signup, R.id.agree);
        Host.click(signup, R.id.button_signup);

        assertEquals("为了提高证据效力，请设置开机密或者指纹", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signup).getNextStartedActivity());

        // Fingerprint hardware with one enrolled finger is enough even though the lock screen is
        // still not secure; the button then opens the fingerprint dialog instead of the refusal.
        ShadowFingerprintManager sensor = Shadow.extract(host.app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Host.click(signup, R.id.button_signup);
        assertEquals("指纹解锁", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}
