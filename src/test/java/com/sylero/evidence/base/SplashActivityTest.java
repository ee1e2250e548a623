package com.sylero.evidence.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.sylero.evidence.Host;
import com.sylero.evidence.homepage.fragment.HomepageFragment;
import com.sylero.evidence.personalcenter.activity.login.LoginActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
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
        Activity screen = host.launch();

        assertTrue(screen instanceof LoginActivity);
        assertTrue(new File(Constant.getConfigPath()).isFile());
        assertEquals("城东公证处", Constant.getOrganizationName(0));
    }

    @Test
    public void storedUserStartsOnTheHomeTab() {
        assertTrue(host.signUp("13800000001", "secret123") > 0);

        Activity screen = host.launch();

        assertTrue(screen instanceof MainActivity);
        Fragment shown = ((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("tab0");
        assertTrue(shown instanceof HomepageFragment && shown.isVisible());
    }
}
