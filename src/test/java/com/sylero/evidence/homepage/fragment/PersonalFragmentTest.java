/*
 * Robolectric tests cover the personal centre, opened as tab 3 for a new user in setUp. They check
 * the name and office labels, and the verification and consumption-log pages built from the user's
 * id. They also check that an office chosen in the list dialog is stored on the server and in
 * Constant. A saved CALL_PEIMISSION_CODE flag decides whether that choice starts or stops
 * CallRecorderService.
 */
package com.sylero.evidence.homepage.fragment;

import static com.sylero.evidence.homepage.Applicant.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.homepage.Applicant;
import com.sylero.evidence.util.callKotlin.CallRecorderService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The personal centre (tab 3). */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    private Host host;
    private Applicant user;
    private String web;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        user = new Applicant(host, "13800000015");
        web = host.server.url() + "/index.php";
        user.tab(3);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String text(int id) {
        return ((TextView) user.main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndOpensVerificationAndTheConsumptionLog() {
        assertEquals("13800000015", text(R.id.nickname));
        // The phone number serves as the nickname, and the first office shows before any choice.
        assertEquals("城东公证处", text(R.id.organization));

        Host.click(user.main, R.id.zhutiixnxirengzheng);
        // Waits until the verification page has been started before reading it.
        Host.waitUntil(() -> shadowOf(user.main).peekNextStartedActivity() != null);
        assertEquals(web + "/verify/" + user.userId, webPage(user.main));
        Host.click(user.main, R.id.xiaofeijilu);
        assertEquals(web + "/consume_log/" + user.userId, webPage(user.main));
    }

    /** Chooses that office in the dialog and waits for the label to follow. */
    private void choose(int which) {
        Host.click(user.main, R.id.organization_name);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog lists exactly these two offices in this order, so which indexes them.
        assertEquals(Arrays.asList("城东公证处", "城西公证处"), Arrays.asList(dialog.getItems().toArray()));
        // Clicks the row's view as a tap would, then confirms.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(which).itemView.performClick();
        positive();
        String name = which == 0 ? "城东公证处" : "城西公证处";
        // The label changes after the dialog closes, so this waits; which 1, for example, waits
        // for 城西公证处.
        Host.waitUntil(() -> text(R.id.organization).equals(name));
    }

    @Test
    public void theChosenOfficeIsKeptAndTheCallServiceFollowsItsSetting() {
        // With the flag on, choosing an office starts the recorder service.
        Constant.setSPBoolean("CALL_PEIMISSION_CODE", true);
        choose(1);
        // The office index, not its name, is stored on both sides.
        assertEquals(1, host.server.organization(user.userId));
        assertEquals(1, Constant.getOrganization());
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(CallRecorderService.class.getName(), started.getComponent().getClassName());

        // With the flag off, the next choice stops the service and starts nothing.
        Constant.setSPBoolean("CALL_PEIMISSION_CODE", false);
        choose(0);
        assertEquals(0, host.server.organization(user.userId));
        assertEquals(CallRecorderService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(host.app).getNextStartedService());
    }
}
