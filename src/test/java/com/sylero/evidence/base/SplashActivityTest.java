/*
 * Robolectric tests of how the app starts. A first start ends on the login screen after seeding
 * the config file, and it asks for the permissions not yet granted through the permission
 * library's bridge screen. A user already stored ends on the main screen with its first tab shown.
 * Each test builds a new Host in setUp and stops it in tearDown.
 */
package com.sylero.evidence.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.sylero.evidence.Host;
import com.sylero.evidence.homepage.fragment.HomepageFragment;
import com.sylero.evidence.personalcenter.activity.login.LoginActivity;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Rebuilt before every test and stopped after it; it holds the app under test and its fake
     * backend.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstStartSeedsTheConfigAndShowsLogin() {
        // No user has signed up yet, so the start ends on the login screen.
        Activity screen = host.launch();

        assertTrue(screen instanceof LoginActivity);
        // The config file only exists if the first start wrote it, and index 0 must hold the
        // seeded organisation name.
        assertTrue(new File(Constant.getConfigPath()).isFile());
        assertEquals("城东公证处", Constant.getOrganizationName(0));
    }

    @Test
    public void firstStartAsksForThePermissionsNotYetGranted() {
        // Deny the whole set first so that only the two granted on the next line stay granted; the
        // request checked below must list exactly the rest.
        shadowOf(host.app).denyPermissions(Host.PERMISSIONS);
        // The login screen asks for these two itself.
        shadowOf(host.app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");

        // Only the splash runs: the library starts its request from its own thread, so Host.launch,
        // which takes the screen started last, could take the request instead of the login screen.
        Host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the splash's delay
        // The splash starts the login screen too: take the library's request.
        Intent[] bridge = new Intent[1];
        // The splash may start the login screen and the bridge in either order, so each poll
        // drains every started intent and keeps the bridge's one.
        Host.waitUntil(() -> {
            for (Intent i; (i = shadowOf(host.app).getNextStartedActivity()) != null; ) {
                // An intent with no component is skipped before its class name is read.
                if (i.getComponent() != null && BridgeActivity.class.getName().equals(i.getComponent().getClassName())) bridge[0] = i;
            }
            return bridge[0] != null;
        });
        Intent request = bridge[0];
        // The list is compared in order, so the request must carry the missing permissions in this
        // sequence under the library's KEY_PERMISSIONS extra.
        assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.PROCESS_OUTGOING_CALLS"),
                Arrays.asList(request.getStringArrayExtra("KEY_PERMISSIONS")));
    }

    @Test
    public void storedUserStartsOnTheHomeTab() {
        // signUp is expected to return a positive user id when it succeeds.
        assertTrue(host.signUp("13800000001", "secret123") > 0);

        Activity screen = host.launch();

        assertTrue(screen instanceof MainActivity);
        // The main screen tags its first tab's fragment "tab0", and it must be attached and
        // visible.
        Fragment shown = ((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("tab0");
        assertTrue(shown instanceof HomepageFragment && shown.isVisible());
    }
}
