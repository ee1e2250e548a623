/*
 * Robolectric tests cover the home tab's QR scan, run against the Host's local server with a user
 * signed up and the main screen launched in setUp. The scan helper plays the whole round trip: it
 * taps the scan icon, types the code into the scanner screen and presses its button. It then hands
 * the scanner's result back to the home screen and returns what that screen started. A web-login
 * code leads to the ScanLoginActivity confirmation, which the confirm helper accepts through the
 * lock screen. Other URLs and unsupported codes are checked for the screen or toast they produce.
 */
package com.sylero.evidence.homepage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.homepage.activity.EWebNativeActivity;
import com.sylero.evidence.personalcenter.activity.login.ScanLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The home tab's scan: the scanner screen sees a code, the app acts on its kind. */
@RunWith(RobolectricTestRunner.class)
public class HomepageScanTest {
    private Host host;
    private int userId;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        userId = host.signUp("13800000006", "secret123");
        main = host.launch();
        // Drops activities started during launch so scan() returns only what the scan itself
        // starts.
        shadowOf(host.app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps the scan icon; the camera of the scanner screen sees the text; returns what the home screen started then. */
    private Intent scan(String text) {
        Host.click(main, R.id.QRscan);
        // The request is kept so the result can be delivered against the same intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity scanner = Host.next(main);
        ((EditText) find(scanner.findViewById(android.R.id.content), EditText.class)).setText(text);
        find(scanner.findViewById(android.R.id.content), Button.class).performClick();
        // Robolectric does not deliver results by itself; this feeds the scanner's result code and
        // intent to the home screen.
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Null when the code started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Depth-first, pre-order search starting at view itself; returns the first view of the type,
     * or null when the tree has none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private Activity confirm(Intent scanLogin) {
        assertEquals(ScanLoginActivity.class.getName(), scanLogin.getComponent().getClassName());
        Activity confirm = Host.start(scanLogin);
        Host.click(confirm, R.id.textOk);
        // Answers the lock-screen check that follows OK.
        Host.confirmCredential(confirm);
        return confirm;
    }

    @Test
    public void scannedWebLoginIsConfirmedForTheUser() {
        String qr = host.server.newWebLogin();
        Activity confirm = confirm(scan(qr));
        // The screen finishes once the login has been answered.
        Host.waitUntil(confirm::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(userId, host.server.webLoginUser(qr));
    }

    @Test
    public void codeKindsAndForeignHosts() {
        // A foreign URL opens in the in-app web screen with everything from the first "??"
        // dropped.
        Intent page = scan("https://example.org/notice??x??02");
        assertEquals(EWebNativeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/notice", page.getStringExtra("url"));

        // This code on the app's own server is refused: nothing starts and a toast says so.
        assertNull(scan(host.server.url() + "/index.php/api/scanLogin??x??03"));
        assertEquals("不支持该二维码", ShadowToast.getTextOfLatestToast());

        String qr = host.server.newWebLogin();
        // Same login code with the host rewritten: the confirmation opens, but confirming fails
        // with a format error, the screen stays open and the code stays unbound (0).
        Activity confirm = confirm(scan(qr.replace("127.0.0.1", "localhost")));
        assertEquals("数据格式错误", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        assertEquals(0, host.server.webLoginUser(qr));
    }
}
