/*
 * Checks the call-recording list against files placed by hand in the app's CallRecord folder,
 * where a file named in the recorder's pattern is shown while another name is left out even when
 * newer. The listed row's layout opens that same file by path, and its delete button removes only
 * that file and empties the list once the main looper has run.
 */
package com.sylero.evidence.homepage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sylero.evidence.Host;
import com.sylero.evidence.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallRecordActivityTest {
    /**
     * A new host is made before each test and stopped after it, so every test starts from its own
     * app and files.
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

    /** Only names of the recorder's six fields are listed; a row opens and deletes its own file. */
    @Test
    public void listsWellNamedRecordingsAndActsOnTheRowsOwnFile() throws Exception {
        // The path is the files directory's string with CallRecord appended and no separator: for
        // example .../files becomes .../filesCallRecord. The list screen reads these files from
        // that path, which is why one row appears.
        File folder = new File(host.app.getFilesDir() + "CallRecord");
        folder.mkdirs();
        // The name splits on '_' into the fields checked below. The first, 13900000005, is shown
        // as the other party's number, and the second, 2, is shown as 呼出 (outgoing).
        File recording = new File(folder, "13900000005_2_1700000000_45_1_39.91,116.4.mp3");
        File foreign = new File(folder, "voice_note.mp3");
        // createNewFile returns false when the file already exists, so the && stops the setup if
        // either name is already taken.
        assertTrue(recording.createNewFile() && foreign.createNewFile());
        recording.setLastModified(1_700_000_000_000L);
        foreign.setLastModified(1_700_000_100_000L); // newer: sorted first

        Activity list = Host.start(new Intent(host.app, CallRecordActivity.class));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // One row, not two: the foreign name is dropped even though its later timestamp would have
        // put it first.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("对方号码：13900000005", ((TextView) row.findViewById(R.id.textPhoneCaller)).getText().toString());
        assertEquals("通话类型：呼出", ((TextView) row.findViewById(R.id.textCallType)).getText().toString());

        // A click on the row layout, not on the delete button, starts the player. The started
        // intent is only read back and is not launched.
        row.findViewById(R.id.linearLayoutItem).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(recording.getPath(), play.getStringExtra("DETAIL_PATH"));

        row.findViewById(R.id.btnDelete).performClick();
        // The deletion finishes only after the main looper runs its queued work, so the file and
        // count checks must wait for this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recording.exists());
        assertTrue(foreign.exists());
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
