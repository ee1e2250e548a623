/*
 * Robolectric tests of the photo evidence list. They cover selection mode, adding rows to the
 * pending list, deleting in a batch and one at a time, and refusals when nothing is selected. They
 * also cover chunked uploads and the upload icon on recycled rows. setUp signs up a fresh user.
 * Each test seeds photos with Captured and reaches the list through photos(), which goes through
 * the main screen's evidence tab. Some tests first grant the upload right on the fake backend with
 * setAcl.
 */
package com.sylero.evidence.evidencelist.activity;

import static com.sylero.evidence.evidencelist.Screens.confirm;
import static com.sylero.evidence.evidencelist.Screens.dialog;
import static com.sylero.evidence.evidencelist.Screens.row;
import static com.sylero.evidence.evidencelist.Screens.tap;
import static com.sylero.evidence.evidencelist.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.evidencelist.Captured;
import com.sylero.evidence.evidencelist.Screens;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadManage;
import com.sylero.evidence.view.SimpleToolbar;

import java.io.File;
import java.time.Duration;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EvidenceListTextActivityTest {
    /**
     * 1024 * 1024 = 1048576 bytes.
     */
    private static final int MIB = 1024 * 1024;
    private Host host;
    /**
     * The id of the signed-up user, used to change that user's rights on the backend.
     */
    private int userId;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        userId = host.signUp("13800000031", "secret123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The photo list, opened from the evidence-list tab once the app knows the upload right. */
    private Activity photos(boolean canUpload) {
        // Tab 1 is the evidence-list tab, and row 3 of its list is the photo kind.
        MainActivity main = Screens.tab(host, 1);
        // Waits until the app's upload flag matches what the test expects, so the list opens with
        // that right already known.
        Host.waitUntil(() -> Constant.isCanUpload() == canUpload);
        // Host.next returns the screen that main started, here the photo list.
        tap(row(main, R.id.recyclerView, 3), R.id.linearLayout);
        return Host.next(main);
    }

    private static void selectMode(Activity list) {
        ((SimpleToolbar) list.findViewById(R.id.simple_toolbar)).mCheckbox.performClick();
        Screens.idle();
    }

    @Test
    public void rowsAreSelectedAddedToPendingAndDeleted() {
        // Later times are newer, and the test expects newest first: tapping row 0 marks third, as
        // the check further down shows.
        String first = Captured.put(host, Captured.PHOTO, new byte[]{1}, 1_000_000L);
        String second = Captured.put(host, Captured.PHOTO, new byte[]{2}, 2_000_000L);
        String third = Captured.put(host, Captured.PHOTO, new byte[]{3}, 3_000_000L);
        File[] files = {file(first), file(second), file(third)};
        Activity list = photos(false);
        RecyclerView rows = list.findViewById(R.id.evidence_list_Rv);

        selectMode(list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.check_all_ll).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.checkbox).getVisibility());
        tap(row(rows, 0), R.id.checkbox);
        Host.click(list, R.id.add_notarization);
        assertEquals("证据已加入待公证列表", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Captured.column(Captured.PHOTO, third, "isselected"));
        assertEquals("1", text(list.getWindow().getDecorView(), R.id.stay_notarization_tv));
        // A row on the pending list is hidden while selection mode is on, so only first and second
        // are left to show.
        assertEquals(2, rows.getAdapter().getItemCount());

        // Check-all selects the two rows shown, first and second; third is hidden and stays out.
        Host.click(list, R.id.check_all_cb);
        Host.click(list, R.id.delete_notarization);
        confirm();
        // Deletion waits for the backend's answer, so the test polls for the success toast.
        Host.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.server.deleted(first) && host.server.deleted(second));
        assertEquals(0, rows.getAdapter().getItemCount());
        assertFalse(files[0].exists() || files[1].exists());
        // A null id means the row is gone from the table.
        assertNull(Captured.column(Captured.PHOTO, first, "id"));
        assertNull(Captured.column(Captured.PHOTO, second, "id"));

        // Leaving selection mode shows the pending third row again, and its own delete button is
        // used.
        selectMode(list);
        assertEquals(1, rows.getAdapter().getItemCount());
        tap(row(rows, 0), R.id.ad_item_btnDelete);
        confirm();
        Host.waitUntil(() -> !files[2].exists());
        assertTrue(host.server.deleted(third));
        assertNull(Captured.column(Captured.PHOTO, third, "id"));
    }

    @Test
    public void nothingSelectedOrNothingLeftIsRefused() {
        String photo = Captured.put(host, Captured.PHOTO, new byte[]{1}, 1_000_000L);
        Activity list = photos(false);

        selectMode(list);
        // Check-all is tapped twice, selecting then clearing, so nothing is selected.
        Host.click(list, R.id.check_all_cb);
        Host.click(list, R.id.check_all_cb);
        // Both actions must refuse with the same dialog and change nothing, as the next two checks
        // confirm.
        for (int button : new int[]{R.id.add_notarization, R.id.delete_notarization}) {
            Host.click(list, button);
            assertEquals("请先选择至少一条证据", dialog().getContentView().getText().toString());
        }
        assertEquals("0", Captured.column(Captured.PHOTO, photo, "isselected"));
        assertFalse(host.server.deleted(photo));

        Host.click(list, R.id.check_all_cb);
        // The only photo goes onto the pending list, so no row is left to select.
        Host.click(list, R.id.add_notarization);
        // Leaving and then re-entering selection mode with nothing selectable is refused. A toast
        // is shown, and the toolbar stays in its plain state with the check-all bar hidden.
        selectMode(list);
        selectMode(list);
        assertEquals("已加入待公证列表的证据项无法再次添加", ShadowToast.getTextOfLatestToast());
        assertEquals("选择", ((SimpleToolbar) list.findViewById(R.id.simple_toolbar)).getmCheckboxText());
        assertEquals(View.GONE, list.findViewById(R.id.check_all_ll).getVisibility());
    }

    @Test
    public void oneFileIsUploadedInChunks() {
        // Flag 8 gives the upload right, which photos(true) waits for.
        host.server.setAcl(userId, 8);
        // 5 * MIB / 2 = 2621440 bytes. The seeded Random fills them with repeatable, varied bytes,
        // so the server copy is compared against real content.
        byte[] content = new byte[5 * MIB / 2];
        new Random(7).nextBytes(content);
        String photo = Captured.put(host, Captured.PHOTO, content, 1_000_000L);
        Activity list = photos(true);
        View row = row(list, R.id.evidence_list_Rv, 0);
        View icon = row.findViewById(R.id.img_upload);
        View ring = row.findViewById(R.id.circleProgressBar);
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        // The upload runs in the background, and the ring replaces the icon once it starts.
        Host.waitUntil(() -> ring.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, icon.getVisibility());
        // EUploadManage.arrModel holds the uploads, and entry 0 is this one: 2.5 MiB goes out in 3
        // chunks.
        assertEquals(3, EUploadManage.arrModel.get(0).getTotalCount());
        Host.waitUntil(() -> "1".equals(Captured.column(Captured.PHOTO, photo, "isuploaded")));
        assertArrayEquals(content, host.server.uploadedFile(photo));
        // Two seconds of main-loop time let the delayed updates after the upload run. After them
        // the icon is back but disabled, and the ring is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertFalse(icon.isEnabled());
        assertEquals(View.GONE, ring.getVisibility());
    }

    @Test
    public void aRowRecycledDuringAnUploadShowsItsOwnEvidence() {
        host.server.setAcl(userId, 8);
        // Eleven one-byte photos at 1 to 11 seconds. The large one at 12 seconds is newest, so it
        // is row 0.
        for (int i = 1; i < 12; i++) {
            Captured.put(host, Captured.PHOTO, new byte[]{1}, i * 1_000_000L);
        }
        String photo = Captured.put(host, Captured.PHOTO, new byte[5 * MIB / 2], 12_000_000L);
        RecyclerView rows = photos(true).findViewById(R.id.evidence_list_Rv);
        View icon = row(rows, 0).findViewById(R.id.img_upload);
        icon.performClick();
        Host.waitUntil(() -> icon.getVisibility() == View.GONE);
        // The next frame binds the rows again; the upload drives the view of row 0 then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The view bound to position 0 after that rebind.
        View uploading = rows.findViewHolderForAdapterPosition(0).itemView;

        // The user scrolls on, a row at a time, until this row's view shows another evidence.
        for (int i = 0; i < 11 && rows.getChildAdapterPosition(uploading) <= 0; i++) {
            rows.scrollBy(0, uploading.getHeight());
        }
        assertTrue(rows.getChildAdapterPosition(uploading) > 0);
        Host.waitUntil(() -> "1".equals(Captured.column(Captured.PHOTO, photo, "isuploaded")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Once the upload ends, the reused view now shows another photo and must keep an enabled
        // icon and a hidden ring.
        assertTrue(uploading.findViewById(R.id.img_upload).isEnabled());
        assertEquals(View.GONE, uploading.findViewById(R.id.circleProgressBar).getVisibility());
    }

    @Test
    public void theUploadIconFollowsTheRightAndTheChunksTheBlockSize() {
        byte[] content = new byte[2 * MIB];
        String photo = Captured.put(host, Captured.PHOTO, content, 1_000_000L);
        // Without the upload right, neither the icon nor the ring shows.
        View row = row(photos(false), R.id.evidence_list_Rv, 0);
        assertEquals(View.GONE, row.findViewById(R.id.img_upload).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.circleProgressBar).getVisibility());

        // 8 | 4 = 12. With it, 2 MiB goes out in 2 chunks, and the full 2 MiB must reach the
        // server.
        host.server.setAcl(userId, 8 | 4);
        row = row(photos(true), R.id.evidence_list_Rv, 0);
        tap(row, R.id.img_upload);
        Host.waitUntil(() -> "1".equals(Captured.column(Captured.PHOTO, photo, "isuploaded")));
        assertEquals(2, EUploadManage.arrModel.get(0).getTotalCount());
        assertEquals(2 * MIB, host.server.uploadedFile(photo).length);

        // A fresh list shows the uploaded photo's icon disabled, and the upload list is empty by
        // then.
        row = row(photos(true), R.id.evidence_list_Rv, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_upload).getVisibility());
        assertFalse(row.findViewById(R.id.img_upload).isEnabled());
        assertTrue(EUploadManage.arrModel.isEmpty());
    }

    /**
     * The path stored in the photo's row.
     */
    private static File file(String photo) {
        return new File(Captured.column(Captured.PHOTO, photo, "path"));
    }
}
