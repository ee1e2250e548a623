package com.sylero.evidence.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.sylero.evidence.Host;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.personalcenter.activity.login.LoginActivity;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The version, config and ACL check that the login and main screens run when they open. */
@RunWith(RobolectricTestRunner.class)
public class EBaseActivityTest {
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
    public void startFetchesTheNewerConfigAndStoresTheAcl() {
        // Signing up first stores a user, so the launch reaches MainActivity. The server's ACL is
        // set for the returned userid.
        int userId = host.signUp("13800000008", "secret123");
        host.server.setAcl(userId, 8);
        host.server.setConfigVersion("2.0");

        assertTrue(host.launch() instanceof MainActivity);
        // Both results arrive separately, so the test waits for them together. A first interface
        // equal to the server URL shows the config with version 2.0 was stored.
        Host.waitUntil(() -> EDatabaseHelper.getInstance().selectUserBean("select * from User").get(0).getAcl() == 8
                && host.server.url().equals(firstInterface()));
        // The ACL value 8 set above must leave Constant.isCanUpload true.
        assertTrue(Constant.isCanUpload());
    }

    /** The first organization's host in the stored config; null while the download is still writing it. */
    private static Object firstInterface() {
        List<HashMap> organizations = Constant.getOrganizationList();
        // Once a list is stored, this assumes it has at least one organization.
        return organizations == null ? null : organizations.get(0).get("interface");
    }

    /** The stored config's version; null while the download is still writing it. */
    private static String configVersion() {
        try (FileInputStream in = new FileInputStream(Constant.getConfigPath())) {
            return ((NSDictionary) PropertyListParser.parse(in)).objectForKey("version").toString();
        } catch (Exception e) {
            // A missing file, a partly written file or a parse error all read as not yet written,
            // so waitUntil keeps polling.
            return null;
        }
    }

    private AlertDialog updateDialog() {
        Activity login = host.launch();
        assertTrue(login instanceof LoginActivity);
        // The dialog only appears once the version answer comes back from the backend.
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void olderAppsGetAForcedOrAnOptionalUpdate() {
        // The first version is above the app's here, which must give the forced dialog. With "0"
        // in that place below, the same 9.1 gives the optional one.
        host.server.setVersion("9.0", "9.1", "新功能");
        AlertDialog forced = updateDialog();
        assertEquals("您的APP版本过低", ((TextView) forced.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // With no negative button and no cancelling, the only way out is the store link checked
        // below.
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(host.app).getNextStartedActivity();
        assertEquals("market://details?id=com.sylero.evidence", market.getDataString());

        // Without this reset, the next updateDialog wait would find the first dialog at once.
        ShadowDialog.reset();
        host.server.setVersion("0", "9.1", "新功能");
        AlertDialog optional = updateDialog();
        assertEquals("V9.1更新提示", ((TextView) optional.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("新功能", ((TextView) optional.findViewById(android.R.id.message)).getText().toString());
        assertTrue(optional.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void versionPartsCompareAsNumbers() {
        // "1.10" sorts before "1.9" as text but after it as numbers. So a launch with no update
        // dialog shows the parts are compared numerically.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = "1.10";
        host.server.setVersion("1.9", "1.9", "新功能");
        host.server.setConfigVersion("1.9");
        assertTrue(host.launch() instanceof LoginActivity);
        Host.waitUntil(() -> "1.9".equals(configVersion()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The stored 1.9 config must be replaced by 1.10, which again needs a numeric comparison.
        host.server.setConfigVersion("1.10");
        assertTrue(host.launch() instanceof LoginActivity);
        Host.waitUntil(() -> "1.10".equals(configVersion()));
    }
}
