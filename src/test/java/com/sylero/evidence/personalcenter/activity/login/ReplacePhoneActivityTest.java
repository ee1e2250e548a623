/*
 * Robolectric tests for confirming a new device by SMS. setUp signs up on the fake server,
 * installs the key store provider and deletes every local User row. A login then shows a dialog
 * that leads to ReplacePhoneActivity. There a correct SMS code must log in and store the user, and
 * a later login must go straight to the main screen. The second test starts that screen directly
 * and checks that the input checks and a wrong code leave no "qmqz" key in the key store.
 */
package com.sylero.evidence.personalcenter.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.keystore.AndroidKeyStoreProvider;

import java.security.KeyStore;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user who signed up on one phone logs in on another: its key store is empty and nobody is logged in on it. */
@RunWith(RobolectricTestRunner.class)
public class ReplacePhoneActivityTest {
    private static final String MOBILE = "13800000004", PASSWORD = "secret123";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.signUp(MOBILE, PASSWORD);
        // The provider is installed after the sign-up, so the key store these tests read starts
        // without the sign-up's key.
        AndroidKeyStoreProvider.install();
        EDatabaseHelper.getInstance().updateData("delete from User");
        // Clears the activities started before the test, so a later getNextStartedActivity only
        // sees what the test starts.
        shadowOf(host.app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Logs in as the signed-up user from a launch with no stored user id, confirming the device
     * credential as the flow needs.
     */
    private Activity login() {
        host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).edit().remove("userid").commit();
        Activity login = host.launch();
        Host.type(login, R.id.username, MOBILE);
        Host.type(login, R.id.password, PASSWORD);
        Host.click(login, R.id.button_login);
        Host.confirmCredential(login);
        return login;
    }

    private static void sendCode(Activity replace) {
        Host.click(replace, R.id.replace_verify);
    }

    @Test
    public void newPhoneVerifiesBySmsThenLogsInSigned() {
        Activity login = login();
        // The server's answer comes back asynchronously, so the test waits for the MaterialDialog
        // before reading it.
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前设备未认证，请验证手机号后登录", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Activity replace = Host.next(login);
        // The replace screen receives the mobile the login used.
        assertEquals(MOBILE, ((TextView) replace.findViewById(R.id.replace_phone)).getText().toString());

        sendCode(replace);
        Host.waitUntil(() -> host.server.smsCode(MOBILE) != null);
        Host.type(replace, R.id.replace_vernum, host.server.smsCode(MOBILE));
        Host.click(replace, R.id.replace_btn);
        Host.waitUntil(() -> shadowOf(replace).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(replace).getNextStartedActivity().getComponent().getClassName());
        int userId = host.server.userId(MOBILE);
        assertEquals(userId, host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).getInt("userid", 0));
        // As with a normal login, the stored password is not the plain one.
        assertNotEquals(PASSWORD, ((Map) EDatabaseHelper.getInstance().selectData("select * from User where userId = " + userId).get(0)).get("password"));

        // The new key is the one the server knows now: the next login is signed and goes straight in.
        Activity again = login();
        Host.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checksAndAWrongCodeMakeNoKey() throws Exception {
        // The screen is started directly with the extras a login would pass, so no server dialog
        // is involved.
        Activity replace = Host.start(new Intent(host.app, ReplacePhoneActivity.class)
                .putExtra("username", MOBILE).putExtra("password", PASSWORD));
        // A code of a single space counts as empty, and a 7-digit mobile is refused before any
        // request is made.
        String[][] cases = {{"", "123456", "手机号码不能为空"}, {MOBILE, " ", "验证码不能为空"},
                {"1380000", "123456", "请输入正确的手机号码"}};
        for (String[] c : cases) {
            Host.type(replace, R.id.replace_phone, c[0]);
            Host.type(replace, R.id.replace_vernum, c[1]);
            Host.click(replace, R.id.replace_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        Host.type(replace, R.id.replace_phone, MOBILE);
        sendCode(replace);
        Host.waitUntil(() -> host.server.smsCode(MOBILE) != null);
        // As in the forget test, 111111 is typed when the sent code is 000000, and 000000
        // otherwise, so the code is always wrong.
        Host.type(replace, R.id.replace_vernum, "000000".equals(host.server.smsCode(MOBILE)) ? "111111" : "000000");
        ShadowToast.reset();
        Host.click(replace, R.id.replace_btn);
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(replace).getNextStartedActivity());
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        // Loading with null opens the Android key store.
        keys.load(null);
        // A wrong code must not create the "qmqz" key.
        assertFalse(keys.containsAlias("qmqz"));
    }
}
