/*
 * Tests the evidence-list tab of the home screen (tab 1): six kind rows with per-account counts,
 * the list a kind opens in newest-first order, tags being made, given to a photo, listed and
 * deleted, and cursors being closed after queries. Evidence goes straight into the local database
 * through Captured.put with chosen capture times. The Screens helpers open the tab, read rows and
 * answer dialogs.
 */
package com.sylero.evidence.homepage.fragment;

import static com.sylero.evidence.evidencelist.Screens.confirm;
import static com.sylero.evidence.evidencelist.Screens.dialog;
import static com.sylero.evidence.evidencelist.Screens.row;
import static com.sylero.evidence.evidencelist.Screens.tap;
import static com.sylero.evidence.evidencelist.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.evidencelist.Captured;
import com.sylero.evidence.evidencelist.Screens;
import com.sylero.evidence.evidencelist.activity.EvidenceListTextActivity;
import com.sylero.evidence.evidencelist.activity.EvidenceTagTextActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EvidenceListFragmentTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Each test signs up a fresh account; the kind counts below cover only this account's
        // rows.
        host.signUp("13800000021", "secret123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void kindsShowTheUsersCountsAndOpenTheirRowsNewestFirst() {
        Captured.put(host, Captured.PHOTO, new byte[]{1}, 1_000_000L);
        Captured.put(host, Captured.PHOTO, new byte[]{2}, 2_000_000L);
        Captured.put(host, Captured.AUDIO, new byte[]{3}, 3_000_000L);
        Captured.put(host, Captured.CALL, new byte[]{4}, 4_000_000L);
        // A photo another account took on this device.
        String other = Captured.put(host, Captured.PHOTO, new byte[]{5}, 5_000_000L);
        // Moves the fifth photo to user 99, so the photo count stays at 2 and its row does not
        // appear in the list.
        EDatabaseHelper.getInstance().updateData("update Evidence_Photo set userid = 99 where evidenceid = '" + other + "'");

        MainActivity main = Screens.tab(host, 1);

        // The kinds appear in this fixed order, with photos at index 3. The counts come from the
        // puts above: one call, two photos of this account and one audio clip.
        String[] names = {"通话证据", "录屏证据", "网页证据", "拍照证据", "录像证据", "录音证据"};
        String[] counts = {"1", "0", "0", "2", "0", "1"};
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], text(row(main, R.id.recyclerView, i), R.id.list_name));
            assertEquals(names[i], counts[i], text(row(main, R.id.recyclerView, i), R.id.list_num));
        }
        tap(row(main, R.id.recyclerView, 3), R.id.linearLayout);
        Activity list = Host.next(main);
        assertTrue(list instanceof EvidenceListTextActivity);
        RecyclerView rows = list.findViewById(R.id.evidence_list_Rv);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Newest first: the photo taken at 2,000,000 comes before the one at 1,000,000.
        assertEquals(Constant.formatTime(2_000_000L), text(row(rows, 0), R.id.time));
        assertEquals(Constant.formatTime(1_000_000L), text(row(rows, 1), R.id.time));
    }

    @Test
    public void countingAndListingCloseTheirCursors() {
        Captured.put(host, Captured.PHOTO, new byte[]{1}, 1_000_000L);
        // Opening the tab runs both the counting and the listing queries.
        Screens.tab(host, 1);

        // The database itself stays open for the process; no query's cursor does.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                assertFalse(frame.toString(), frame.getClassName().equals(EDatabaseHelper.class.getName())
                        && frame.getMethodName().startsWith("select"));
            }
        }
    }

    @Test
    public void tagsAreCreatedGivenOpenedAndDeleted() {
        String photo = Captured.put(host, Captured.PHOTO, new byte[]{1}, 1_000_000L);
        Captured.put(host, Captured.PHOTO, new byte[]{2}, 2_000_000L);
        MainActivity main = Screens.tab(host, 1);

        Host.click(main, R.id.evidence_add_Ll);
        dialog().getInputEditText().setText("合同");
        confirm();
        assertEquals("添加标签成功", ShadowToast.getTextOfLatestToast());
        // A new tag is added as a row after the six kind rows, at index 6.
        assertEquals("合同", text(row(main, R.id.recyclerView, 6), R.id.list_name));

        // The older photo gets the tag on its detail screen.
        tap(row(main, R.id.recyclerView, 3), R.id.linearLayout);
        Activity list = Host.next(main);
        // Because the list is newest first, row 1 is the older photo, the one kept in the photo
        // variable.
        tap(row(list, R.id.evidence_list_Rv, 1), R.id.items);
        Activity detail = Host.next(list);
        Host.click(detail, R.id.tag);
        // Index 0 picks the only tag there is.
        dialog().setSelectedIndex(0);
        confirm();
        assertEquals("合同", text(detail.getWindow().getDecorView(), R.id.tag));
        assertEquals("合同", Captured.column(Captured.PHOTO, photo, "tag"));

        // The tab is opened again so the tag's count is read from a fresh query.
        main = Screens.tab(host, 1);
        assertEquals("1", text(row(main, R.id.recyclerView, 6), R.id.list_num));
        tap(row(main, R.id.recyclerView, 6), R.id.linearLayout);
        Activity tag = Host.next(main);
        assertTrue(tag instanceof EvidenceTagTextActivity);
        for (int i = 0; i < 6; i++) {
            // The tag screen lists the six kinds again; only photos, at index 3, hold the tagged
            // item.
            assertEquals(i == 3 ? "1" : "0", text(row(tag, R.id.tag_rv, i), R.id.list_num));
        }
        tap(row(tag, R.id.tag_rv, 3), R.id.linearLayout);
        RecyclerView tagged = Host.next(tag).findViewById(R.id.evidence_list_Rv);
        assertEquals(1, tagged.getAdapter().getItemCount());
        assertEquals(Constant.formatTime(1_000_000L), text(row(tagged, 0), R.id.time));

        // The delete button belongs to the tag row on the earlier home screen instance.
        tap(row(main, R.id.recyclerView, 6), R.id.btnDelete);
        assertEquals("删除此文件夹", dialog().getTitleView().getText().toString());
        confirm();
        assertEquals("删除标签成功", ShadowToast.getTextOfLatestToast());
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Deleting the tag clears it from the photo, leaving an empty tag column.
        assertEquals("", Captured.column(Captured.PHOTO, photo, "tag"));
        assertEquals(0, EDatabaseHelper.getInstance().selectDataCount("select * from Evidence_Tag"));
    }

    @Test
    public void anEmptyTagNameIsRefusedAndNoTagsIsTold() {
        Captured.put(host, Captured.PHOTO, new byte[]{1}, 1_000_000L);
        MainActivity main = Screens.tab(host, 1);

        Host.click(main, R.id.evidence_add_Ll);
        // Confirming without typing anything must be refused with a toast and add no row.
        confirm();
        assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        tap(row(main, R.id.recyclerView, 3), R.id.linearLayout);
        Activity list = Host.next(main);
        tap(row(list, R.id.evidence_list_Rv, 0), R.id.items);
        Host.click(Host.next(list), R.id.tag);
        // With no tags at all, tapping the tag control shows a toast instead of a selection
        // dialog.
        assertEquals("您当前还没有标签", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTagDeletedRightAfterItWasMadeIsGone() {
        // No evidence is put in this test; only the tag is made and then deleted.
        MainActivity main = Screens.tab(host, 1);
        Host.click(main, R.id.evidence_add_Ll);
        dialog().getInputEditText().setText("临时");
        confirm();

        tap(row(main, R.id.recyclerView, 6), R.id.btnDelete);
        confirm();
        assertEquals(0, EDatabaseHelper.getInstance().selectDataCount("select * from Evidence_Tag"));
        // A freshly opened tab also shows only the six kind rows.
        assertEquals(6, ((RecyclerView) Screens.tab(host, 1).findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
