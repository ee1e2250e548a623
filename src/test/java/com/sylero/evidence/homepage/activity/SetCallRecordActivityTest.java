/*
 * Checks the call-recording settings screen, opened from the recordings list's top-right action
 * before each test. The switch starts or stops CallRecorderService and saves its state under
 * CALL_PEIMISSION_CODE, and the maximum-count dialog adjusts typed values and saves them under
 * CallRecMax. The no-record contact list decides which incoming calls leave a file in the
 * CallRecord folder. Recorder is installed as a shadow for every test through @Config, and call()
 * plays a call through the telephony states so the contacts test can count the files left
 * afterwards.
 */
package com.sylero.evidence.homepage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.Recorder;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.util.callKotlin.CallRecorderService;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The call-recording settings, opened from the recordings list as its user opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Recorder.class)
public class SetCallRecordActivityTest {
    private Host host;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Activity list = Host.start(new Intent(host.app, CallRecordActivity.class));
        Host.click(list, R.id.txt_right_ll);
        settings = Host.next(list);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void switchStartsAndStopsTheRecorderAndIsKept() {
        // The first click turns recording on, so the service is started and the preference becomes
        // true.
        Host.click(settings, R.id.slideButton);
        assertEquals(CallRecorderService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        assertTrue(Constant.getSPBoolean("CALL_PEIMISSION_CODE"));

        // A new settings screen reads the saved true, so its switch starts on.
        Activity again = Host.start(new Intent(host.app, SetCallRecordActivity.class));
        Host.click(again, R.id.slideButton); // shown on: this click turns it off
        assertEquals(CallRecorderService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertFalse(Constant.getSPBoolean("CALL_PEIMISSION_CODE"));
    }

    @Test
    public void maximumCountIsKeptWithinItsBoundsAndNeverEmpty() {
        // Each pair is a typed value and the value expected back: 50 is raised to 200, 5000 is
        // lowered to 2000, and 500 is kept.
        String[][] entries = {{"50", "200"}, {"5000", "2000"}, {"500", "500"}};
        for (String[] entry : entries) {
            assertEquals(entry[1], setMaximum(entry[0]));
            // The shown value is also the one saved under CallRecMax; the 0 is only the fallback
            // passed in.
            assertEquals(Integer.parseInt(entry[1]), Constant.getSPInt("CallRecMax", 0));
        }
        // A blank entry is refused with a toast, and both the shown and the saved value stay at
        // 500 from the loop's last pass.
        assertEquals("500", setMaximum(" "));
        assertEquals("值不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(500, Constant.getSPInt("CallRecMax", 0));
    }

    @Test
    public void noRecordContactsAreAddedSkippedAndDeleted() throws Exception {
        // Registers Contacts under the com.android.contacts authority, so the picker lists its two
        // fixed people.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Host.click(settings, R.id.freeRecord_Ll);
        // The screen is built through a controller so it can be paused and resumed after the
        // picker closes, before its rows are checked.
        ActivityController<CallFilterContactActivity> screen = Robolectric.buildActivity(CallFilterContactActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        Activity filters = screen.get();
        Host.click(filters, R.id.txt_right_ll);
        Activity contacts = Host.next(filters);
        ListView people = contacts.findViewById(R.id.contacts_list);
        assertEquals(2, people.getCount());
        people.setItemChecked(0, true); // 李四
        people.setItemChecked(1, true); // 王五
        Host.click(contacts, R.id.txt_right_ll);
        assertTrue(contacts.isFinishing());
        screen.pause().resume(); // back on the list
        RecyclerView rows = filters.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());

        // The service is created and started by hand so that it follows the call states set below.
        Robolectric.buildService(CallRecorderService.class).create().startCommand(0, 1);
        // 李四's number is stored as 139 0000 0006. Dialled here with +86 and dashes it still
        // matches the list, so no file appears.
        call("+86 139-0000-0006");
        call("13900000007");
        File folder = new File(host.app.getFilesDir() + "CallRecord");
        // Only the unlisted 13900000007 is recorded, and its file name starts with those digits
        // followed by 1 for this incoming call.
        assertEquals(1, folder.list().length);
        assertTrue(folder.list()[0].startsWith("13900000007_1_"));

        // The numbers are read from the rows because the test does not assume which contact comes
        // first.
        String deleted = number(rows, 0), kept = number(rows, 1);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        // After one entry is removed, its number records again, giving 2 files, while the kept
        // number still does not. replaceAll strips non-digits, so "139 0000 0006" becomes
        // 13900000006 to match the file name.
        call(deleted);
        call(kept);
        assertEquals(2, folder.list().length);
        assertTrue(Arrays.toString(folder.list()).contains(deleted.replaceAll("\\D", "") + "_1_"));
    }

    private static String number(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textNumber)).getText().toString();
    }

    /** Types the maximum into RecordNumDialog and confirms; returns the count the screen shows. */
    private String setMaximum(String value) {
        // Opens the dialog from recordNum_Ll, types the value and confirms with dialog_tv. The
        // looper then runs so that textMax shows the result.
        Host.click(settings, R.id.recordNum_Ll);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_num_et)).setText(value);
        dialog.findViewById(R.id.dialog_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) settings.findViewById(R.id.textMax)).getText().toString();
    }

    /** An incoming call from that number, answered and hung up ten seconds later. */
    private void call(String number) {
        // Ringing and then off-hook with the same number makes an answered incoming call. Ten
        // seconds of main-looper time pass before IDLE ends it.
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    /** The phone's contacts: two people with a number each, sorted by name. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // query ignores its arguments and fills whatever projection is asked for. MatrixCursor
            // rejects a row whose length differs from the column count, so the picker must ask for
            // exactly two columns, name then number.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"李四", "139 0000 0006"});
            cursor.addRow(new Object[]{"王五", "139 0000 0008"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used by these tests; the remaining methods answer with null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
