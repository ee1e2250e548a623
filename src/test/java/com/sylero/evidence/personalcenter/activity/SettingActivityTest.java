/*
 * Robolectric tests for the settings screen of a logged-in user. Each test signs up one account,
 * launches the app, selects the fourth tab and taps the settings row. From there the tests open
 * the password change, account switch, logout, feedback, help and about screens. They check these
 * through toasts, the next started activity, the "qmqz" shared preferences and the fake server's
 * ids and URL.
 */
package com.sylero.evidence.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.personalcenter.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, opened from the personal tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * OTHER is only used to sign up a second account for the switch test.
     */
    private static final String MOBILE = "13800000007", OTHER = "13800000017";
    private Host host;
    private int userId;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The returned id is what the "userid" preference must hold after switching back to this
        // account.
        userId = host.signUp(MOBILE, "secret123");
        settings = settingsScreen();
    }

    private Activity settingsScreen() {
        Activity main = host.launch();
        // Dropping the activities that launch already started means the next started activity is
        // one the test caused.
        shadowOf(host.app).clearNextStartedActivities();
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(3).select();
        Host.click(main, R.id.setting);
        return Host.next(main);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Activity open(int row) {
        Host.click(settings, row);
        return Host.next(settings);
    }

    /**
     * Fills the three password fields and submits them, then returns the toast the answer
     * produced; reset() first empties the toast so that the wait cannot end on an older message.
     */
    private static String change(Activity reset, String old, String password, String confirm) {
        Host.type(reset, R.id.oldpassword, old);
        Host.type(reset, R.id.newpassword, password);
        Host.type(reset, R.id.confirmnewpassword, confirm);
        ShadowToast.reset();
        Host.click(reset, R.id.confirm);
        // The answer may come from the server off the main thread, so the helper polls until a
        // toast exists.
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changePasswordShowsTheServersAnswer() {
        Activity reset = open(R.id.reset_password);
        // The same reset screen is used twice, so the second call runs after the password has
        // become fresh456.
        assertEquals("成功", change(reset, "secret123", "fresh456", "fresh456"));
        // The old password is no longer the password.
        assertEquals("原密码不正确", change(reset, "secret123", "other789", "other789"));
    }

    @Test
    public void changePasswordRefusesEmptyFieldsAndAMismatch() {
        Activity reset = open(R.id.reset_password);
        // An empty confirmation and a mismatch are refused with their own messages, and no
        // credential is confirmed.
        assertEquals("请填全信息", change(reset, "secret123", "fresh456", ""));
        assertEquals("两次密码不一致", change(reset, "secret123", "fresh456", "fresh457"));
    }

    @Test
    public void switchAccountReselectsAfterTheCredential() {
        Activity accounts = open(R.id.switch_acount);
        ListView list = accounts.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(MOBILE, ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        // The single stored account is the current one and is marked selected.
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_selected).getVisibility());

        shadowOf(list).performItemClick(0);
        // Choosing an account first asks for the device credential; the switch only happens once
        // confirmCredential answers it.
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, shadowOf(accounts).peekNextStartedActivity().getAction());
        Host.confirmCredential(accounts);

        assertEquals(MainActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
        // After the switch, the preference holds the id from signUp.
        assertEquals(userId, host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).getInt("userid", 0));
    }

    @Test
    public void switchAccountMovesToAnotherStoredAccountAndBack() {
        // The stored id is removed before the second sign-up, and the settings screen is opened
        // again afterwards for the two-account state.
        host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).edit().remove("userid").commit();
        host.signUp(OTHER, "secret456");
        settings = settingsScreen();
        // Rows in the order the accounts came to this device.
        String[] rows = {MOBILE, OTHER};
        // Switches to position 0 and then to position 1, reopening the account list each time,
        // which must still list both accounts.
        for (int position : new int[]{0, 1}) {
            Activity accounts = open(R.id.switch_acount);
            ListView list = accounts.findViewById(R.id.listView);
            assertEquals(2, list.getAdapter().getCount());
            View row = list.getAdapter().getView(position, null, list);
            assertEquals(rows[position], ((TextView) row.findViewById(R.id.user_name)).getText().toString());

            shadowOf(list).performItemClick(position);
            Host.confirmCredential(accounts);
            assertEquals(MainActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
            // The server's id for the chosen mobile is the expected value, since OTHER's id was
            // not kept.
            assertEquals(host.server.userId(rows[position]), host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).getInt("userid", 0));
        }
    }

    @Test
    public void logOutClearsTheUserAndTheBackStack() {
        Host.click(settings, R.id.logout);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出登录", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // Logging out removes the key itself rather than writing a zero.
        assertFalse(host.app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).contains("userid"));
    }

    @Test
    public void feedbackHelpAndAboutOpenTheirScreens() {
        Activity feedback = open(R.id.feedback);
        assertEquals(FeedbackActivity.class, feedback.getClass());
        assertEquals("用户反馈", ((TextView) feedback.findViewById(R.id.txt_main_title)).getText().toString());
        Activity help = open(R.id.help);
        // The help page is loaded from the fake server's base URL plus /index.php/userHelp.
        assertEquals(host.server.url() + "/index.php/userHelp", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        Activity about = open(R.id.about);
        assertEquals("全民取证手机客户端V1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }
}
