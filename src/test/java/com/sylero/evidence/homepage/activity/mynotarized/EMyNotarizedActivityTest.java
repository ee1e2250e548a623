/*
 * Exercises the evidence-application list: cancelling, the per-status actions and labels, the
 * pages rows open, uploading a paid application's evidence, resending failed chunks, upload
 * progress on recycled rows, and paging. Each test starts with one Applicant who has a pending
 * photo and one application (id 1), and it moves that application between statuses on the backend
 * before opening the matching tab. tapUploadUntilAnswered holds the main looper still so a test
 * can change the backend between the tap and the app's handling of the answer. failedSends counts
 * the app's logged failures.
 */
package com.sylero.evidence.homepage.activity.mynotarized;

import static com.sylero.evidence.homepage.Applicant.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.evidencelist.Captured;
import com.sylero.evidence.evidencelist.activity.EvidenceWebDetailTextActivity;
import com.sylero.evidence.homepage.Applicant;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadListActivity;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EMyNotarizedActivityTest {
    private Host host;
    private Applicant user;
    /**
     * Holds the id returned for the pending photo; a test uses it to find and delete the photo's
     * file on the device.
     */
    private String photo;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        user = new Applicant(host, "13800000010");
        photo = user.pendingPhoto();
        user.apply();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Opens the list screen on the given tab. Tab indices match the application status codes the
     * tests set.
     */
    private Activity open(int tab) {
        return user.open(R.id.myNotarized, tab);
    }

    @Test
    public void cancelsAnUnpaidApplication() {
        Activity screen = open(0);
        RecyclerView list = list(screen);
        assertEquals("待支付", tab(screen, 0, R.id.textTitle));
        assertEquals("1", tab(screen, 0, R.id.textCount));
        assertEquals("待支付", state(list));

        row(list, 0, R.id.textCancel1).performClick();
        positive();
        // Cancelling runs in the background. The wait ends once the toast has shown, the tab-0
        // list is hidden and tab 3's count reads 1.
        Host.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && list.getVisibility() == View.GONE
                && tab(screen, 3, R.id.textCount).equals("1"));

        // The backend record must now carry status 3, the same code as the tab the row moved to.
        assertEquals(3, host.server.application(1).getIntValue("status"));
        assertEquals("", tab(screen, 0, R.id.textCount));
    }

    @Test
    public void eachStatusShowsItsActionsAndTheTabsName() {
        for (int status = 0; status <= 8; status++) {
            host.server.setApplicationStatus(1, status);
            Activity screen = open(status);
            RecyclerView list = list(screen);
            // paid but its evidence not uploaded yet is shown as 9
            int shown = status == 1 ? 9 : status;
            assertEquals(shown, shownActions(list));
            // For status 1 the label is the fixed text of the "shown as 9" state rather than the
            // tab's own title.
            assertEquals(status == 1 ? "待上传证据" : tab(screen, status, R.id.textTitle), state(list));
            screen.finish();
        }
    }

    @Test
    public void rowActionsOpenTheirPages() {
        String web = host.server.url() + "/index.php";
        RecyclerView list = list(open(0));
        row(list, 0, R.id.textDetail1).performClick();
        assertEquals(web + "/ec_manage/info/1", webPage(user.main));
        row(list, 0, R.id.textPay).performClick();
        // The detail and pay pages are started at once on the tap, so they are read without
        // waiting.
        assertEquals(web + "/pay/1", webPage(user.main));
        // an evidence item of the application opens its detail
        RecyclerView items = (RecyclerView) row(list, 0, R.id.recyclerView);
        item(items, 0).performClick();
        Activity detail = Host.next(user.main);
        assertTrue(detail instanceof EvidenceWebDetailTextActivity);

        // Each later action exists only in its own status, so the application is moved first and
        // the matching tab is opened again.
        host.server.setApplicationStatus(1, 2);
        row(list(open(2)), 0, R.id.textHandle).performClick();
        // The result page is started only after a posted step, so the test waits for the start.
        Host.waitUntil(() -> shadowOf(user.main).peekNextStartedActivity() != null);
        assertEquals(web + "/ec_manage/result/1", webPage(user.main));

        host.server.setApplicationStatus(1, 3);
        row(list(open(3)), 0, R.id.textAgain).performClick();
        assertEquals(web + "/ec_manage/apply/1", webPage(user.main));

        host.server.setApplicationStatus(1, 4);
        row(list(open(4)), 0, R.id.textRefund1).performClick();
        assertEquals(web + "/ec_manage/cancel_notarization/1", webPage(user.main));
    }

    @Test
    public void uploadsThePaidApplicationsEvidence() {
        host.server.setApplicationStatus(1, 1);
        Activity screen = open(1);
        row(list(screen), 0, R.id.textUpload).performClick();
        Host.waitUntil(() -> shadowOf(user.main).peekNextStartedActivity() != null);
        // The upload list screen must start before the backend's is_upload flag turns to 1 once
        // the upload has finished.
        assertTrue(Host.next(user.main) instanceof EUploadListActivity);
        Host.waitUntil(() -> host.server.application(1).getIntValue("is_upload") == 1);

        // Pulling down refreshes the list. The row then shows the status-1 actions (1) instead of
        // the not-uploaded set (9).
        pull(page(screen, R.id.refreshLayout), 400);
        Host.waitUntil(() -> shownActions(list(screen)) == 1);
    }

    @Test
    public void aFileGoneFromTheDeviceIsReportedAndNotQueued() {
        host.server.setApplicationStatus(1, 1);
        // Deletes the photo's file at the path its database row records, while the row itself
        // stays.
        new File(Captured.column(Captured.PHOTO, photo, "path")).delete();
        row(list(open(1)), 0, R.id.textUpload).performClick();
        Host.waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // Because the file is missing, the upload fails with a toast and no upload screen is
        // started.
        assertNull(shadowOf(user.main).peekNextStartedActivity());
    }

    @Test
    public void aChunkTheServerDoesNotAnswerIsResentOnceOnly() throws Exception {
        host.server.setApplicationStatus(1, 1);
        // The backend's answer is posted but not yet run on the main thread, so stopping the
        // server afterwards makes every chunk send fail.
        tapUploadUntilAnswered(row(list(open(1)), 0, R.id.textUpload));
        host.server.stop(); // the device goes offline before the upload
        // Exactly two failures are expected: the first send and a single resend. The extra sleep
        // gives a third attempt time to appear if there were one.
        Host.waitUntil(() -> failedSends() >= 2);
        Thread.sleep(500);
        assertEquals(2, failedSends());
    }

    @Test
    public void anUploadRowScrolledOntoAnotherShowsThatOnesProgress() throws Exception {
        // One photo of 5 * 1024 * 1024 / 2 = 2,621,440 bytes and ten 3-byte photos follow, each
        // with a later capture time. All of them are then marked as selected and in the cart, so
        // the second application made below includes them.
        Captured.put(host, Captured.PHOTO, new byte[5 * 1024 * 1024 / 2], 2_000_000L);
        for (int i = 1; i <= 10; i++) {
            Captured.put(host, Captured.PHOTO, new byte[]{1, 2, 3}, 2_000_000L + i);
        }
        EDatabaseHelper.getInstance().updateData("update Evidence_Photo set isselected = 1, isaddcart = 1");
        // Application 1 is moved to status 6, off tab 1. The new application 2 is set to status 1,
        // so it is the only row on the upload tab.
        host.server.setApplicationStatus(1, 6);
        user.apply();
        host.server.setApplicationStatus(2, 1);
        tapUploadUntilAnswered(row(list(open(1)), 0, R.id.textUpload));
        RecyclerView rows;
        View bigFile;
        synchronized (host.server) { // the backend (its exchange holds this lock) takes no chunk until the list is scrolled
            Host.waitUntil(() -> shadowOf(user.main).peekNextStartedActivity() != null);
            rows = Host.next(user.main).findViewById(R.id.recyclerViewUpload);
            // Takes the row view at adapter position 1 and scrolls until that same view is rebound
            // to a later position, while the backend is still held back.
            bigFile = rows.findViewHolderForAdapterPosition(1).itemView;
            for (int i = 0; i < 100 && rows.getChildAdapterPosition(bigFile) <= 1; i++) {
                rows.scrollBy(0, 40);
            }
        }
        assertTrue(rows.getChildAdapterPosition(bigFile) > 1);
        // Waits until every upload model has counted all of its chunks.
        Host.waitUntil(() -> EUploadManage.arrModel.stream().allMatch(m -> m.getCurrentCount() == m.getTotalCount()));
        Thread.sleep(200); // each model posts its progress just after counting its chunk
        // Runs the progress updates the models posted, so the rebound view shows its current
        // file's final text.
        shadowOf(Looper.getMainLooper()).idle();
        // The recycled view now shows a 3-byte file's progress, not that of the large file it
        // first held.
        assertEquals("3B/3B", ((TextView) bigFile.findViewById(R.id.textProgress)).getText().toString());
    }

    @Test
    public void listsPageByTen() {
        // Same count as the certificate test: eleven applications in status 6, ten of them on the
        // first page.
        for (int id = 1; id <= 10; id++) {
            host.server.setApplicationStatus(id, 6);
            user.apply();
        }
        host.server.setApplicationStatus(11, 6);
        Activity screen = open(6);
        RecyclerView list = list(screen);
        View pull = page(screen, R.id.refreshLayout);
        assertEquals(10, list.getAdapter().getItemCount());
        // Binding row 9 brings the list to its end so that pulling up loads the next page.
        row(list, 9, R.id.text_no);
        pull(pull, -400);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        row(list, 10, R.id.text_no);
        pull(pull, -400);
        // A third page is empty, so pulling up again leaves eleven rows.
        assertEquals(11, list.getAdapter().getItemCount());
        pull(pull, 400);
        // Refreshing reloads only the first page of ten.
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    /** Taps the upload button and waits, not running the main thread, until the backend's answer is posted to it. */
    private static void tapUploadUntilAnswered(View upload) throws InterruptedException {
        // The cast holds only when Robolectric runs its paused looper mode.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Pending main-thread work is run first, so it cannot be taken for the backend's answer.
        main.idle();
        upload.performClick();
        long deadline = System.currentTimeMillis() + 10_000;
        // The loop ends as soon as something is queued on the main looper, or after 10 seconds
        // without any error; nothing is run while it waits.
        while (main.isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    private static long failedSends() {
        // Counts the app's log lines under Constant.ETag whose message starts with "onFailure".
        return ShadowLog.getLogsForTag(Constant.ETag).stream().filter(l -> l.msg.startsWith("onFailure")).count();
    }
}
