/*
 * Robolectric tests of the evidence detail screen. They check the fields shown from the captured
 * row and that the note is saved. They also check the pending toggle and its shortcut to the
 * pending tab, sharing through a chooser with a temporary copy, preview and playback, deletion
 * through the backend, and the three outcomes of a certificate application. detail() walks main →
 * evidence tab → kind row → list → newest row. starts() and started() wait for starts that come
 * only after the backend answers.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.evidencelist.Captured;
import com.sylero.evidence.evidencelist.Screens;
import com.sylero.evidence.homepage.activity.EWebNativeActivity;
import com.sylero.evidence.homepage.activity.mycert.EMyCertPreviewActivity;
import com.sylero.evidence.homepage.fragment.StayEvidenceFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EvidenceWebDetailTextActivityTest {
    /**
     * Begins with the JPEG start-of-image bytes 0xff 0xd8.
     */
    private static final byte[] PHOTO = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.signUp("13800000041", "secret123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The detail screen of the newest evidence of the kind in that row of the evidence-list tab. */
    private Activity detail(int kindRow) {
        MainActivity main = Screens.tab(host, 1);
        tap(row(main, R.id.recyclerView, kindRow), R.id.linearLayout);
        Activity list = Host.next(main);
        tap(row(list, R.id.evidence_list_Rv, 0), R.id.items);
        return Host.next(list);
    }

    private static String shown(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the view of that id; returns what the screen started then (after the backend's answer). */
    private static Intent starts(Activity activity, int id) {
        // Earlier starts are cleared so that started() returns the one caused by this click.
        shadowOf(activity).clearNextStartedActivities();
        Host.click(activity, id);
        return started(activity);
    }

    private static Intent started(Activity activity) {
        // peek polls without taking the intent, then get takes it once it has arrived.
        Host.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theRowIsShownItsNoteKeptAndItGoesToAndFromPending() {
        String photo = Captured.put(host, Captured.PHOTO, PHOTO, 1_000_000L);
        Activity detail = detail(3);

        // The values come from the row Captured wrote. The device shows deviceType and
        // deviceVersion joined by a space, and the ec field must begin masked with "****".
        assertEquals(photo, shown(detail, R.id.evidenceId));
        assertEquals("照片", shown(detail, R.id.filetype));
        assertEquals("720 x 1280", shown(detail, R.id.frame));
        assertEquals(Constant.formatTime(1_000_000L), shown(detail, R.id.time));
        assertEquals("robolectric 15", shown(detail, R.id.device));
        assertEquals("城东公证处", shown(detail, R.id.organization));
        assertTrue(shown(detail, R.id.ec).startsWith("****"));

        TextView mark = detail.findViewById(R.id.mark);
        mark.setText("现场照片");
        // The Done action on the keyboard is what saves the note into the mark column.
        mark.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("现场照片", Captured.column(Captured.PHOTO, photo, "mark"));

        // Three taps add, remove and add again. The label switches, the pending counter shows 1
        // and then hides, and isselected follows each tap.
        Host.click(detail, R.id.addtonotarizedlist);
        assertEquals("移出待公证", shown(detail, R.id.addtonotarizedlist));
        assertEquals("1", shown(detail, R.id.notarizedlist_point));
        Host.click(detail, R.id.addtonotarizedlist);
        assertEquals("0", Captured.column(Captured.PHOTO, photo, "isselected"));
        assertEquals(View.GONE, detail.findViewById(R.id.notarizedlist_point).getVisibility());
        Host.click(detail, R.id.addtonotarizedlist);
        assertEquals("1", Captured.column(Captured.PHOTO, photo, "isselected"));
        // After these changes the screen's result code must be EVIDENCE_DETAIL_RESULT.
        assertEquals(Constant.EVIDENCE_DETAIL_RESULT, shadowOf(detail).getResultCode());

        // The pending shortcut opens the main screen on tab2, and row 3 of its list is the photo
        // group.
        Host.click(detail, R.id.notarizedlist_ll);
        Activity main = Host.next(detail);
        Fragment pending = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("tab2");
        assertTrue(pending instanceof StayEvidenceFragment && pending.isVisible());
        assertEquals("拍照证据", text(row(main, R.id.evidence_rv, 3), R.id.evidence_item_title));
    }

    @Test
    public void sharingHandsACopyToTheChooserAndDropsItWhenTheShareReturns() throws Exception {
        Captured.put(host, Captured.PHOTO, PHOTO, 1_000_000L);
        Activity detail = detail(3);

        Host.click(detail, R.id.sharefile_Ll);
        ShadowActivity.IntentForResult share = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File copy = new File(Environment.getExternalStorageDirectory(), "tempEvidence/photo.jpg");
        assertArrayEquals(PHOTO, Files.readAllBytes(copy.toPath()));

        // When the chooser returns, the copy must be deleted.
        shadowOf(detail).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertFalse(copy.exists());
    }

    @Test
    public void aScreenRecordingIsSharedAsVideoAndAnAudioAsAudio() {
        Captured.put(host, Captured.SCREEN, new byte[]{1}, 1_000_000L);
        Captured.put(host, Captured.AUDIO, new byte[]{2}, 2_000_000L);
        // The shared copy is named by media type: a screen recording goes out as video.mp4 and
        // audio as audio.mp3.
        for (int kindRow : new int[]{1, 5}) {
            Activity detail = detail(kindRow);
            Host.click(detail, R.id.sharefile_Ll);
            Intent send = shadowOf(detail).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
            Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(kindRow == 1 ? "video.mp4" : "audio.mp3", shared.getLastPathSegment());
        }
    }

    @Test
    public void anImageIsPreviewedAndMediaPlayed() {
        String photo = Captured.put(host, Captured.PHOTO, PHOTO, 1_000_000L);
        String audio = Captured.put(host, Captured.AUDIO, new byte[]{1, 2}, 2_000_000L);

        Activity detail = detail(3);
        // On a photo, the screenshot view opens the image preview with the file path. On audio it
        // opens the media player with the table name and the path.
        Host.click(detail, R.id.screenshot);
        Activity preview = Host.next(detail);
        assertTrue(preview instanceof ActivityTransitionToActivity);
        assertEquals(Captured.column(Captured.PHOTO, photo, "path"), preview.getIntent().getStringExtra("DETAIL_PATH"));

        detail = detail(5);
        assertEquals("录音", shown(detail, R.id.filetype));
        Host.click(detail, R.id.screenshot);
        Activity player = Host.next(detail);
        assertTrue(player instanceof ActivityTransitionToMedia);
        assertEquals("Evidence_Audio", player.getIntent().getStringExtra("DETAIL_TYPE"));
        assertEquals(Captured.column(Captured.AUDIO, audio, "path"), player.getIntent().getStringExtra("DETAIL_PATH"));
    }

    @Test
    public void deletingGoesThroughTheBackend() {
        String photo = Captured.put(host, Captured.PHOTO, PHOTO, 1_000_000L);
        File file = new File(Captured.column(Captured.PHOTO, photo, "path"));
        Activity detail = detail(3);

        // The toolbar's right button asks for confirmation. The screen finishes only after the
        // backend's answer, with the file, the row and the server record all gone.
        Host.click(detail, R.id.txt_right_ll);
        assertEquals("是否删除当前证据", dialog().getContentView().getText().toString());
        confirm();
        Host.waitUntil(detail::isFinishing);
        assertTrue(host.server.deleted(photo));
        assertFalse(file.exists());
        assertNull(Captured.column(Captured.PHOTO, photo, "id"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Constant.EVIDENCE_DETAIL_RESULT, shadowOf(detail).getResultCode());
    }

    @Test
    public void aCertificateApplicationOpensThePageTheDialogOrTheCertificate() {
        Captured.put(host, Captured.PHOTO, PHOTO, 1_000_000L);
        Activity detail = detail(3);
        // The backend's web pages live under this base.
        String web = host.server.url() + "/index.php";

        // With no application yet, the first tap opens the pay page for certificate 1.
        Intent page = starts(detail, R.id.applyfornotarized);
        assertEquals(EWebNativeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(web + "/cert_pay/1", page.getStringExtra("url"));

        // The second tap finds the application unpaid, so a dialog comes first; confirming it
        // opens the same pay page.
        Host.click(detail, R.id.applyfornotarized);
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("该证据已申请证明，尚未付款", dialog().getContentView().getText().toString());
        confirm();
        assertEquals(web + "/cert_pay/1", started(detail).getStringExtra("url"));

        // Once the backend sets certificate 1 to status 2, the tap opens the certificate preview
        // instead.
        host.server.setCertStatus(1, 2);
        Intent certificate = starts(detail, R.id.applyfornotarized);
        assertEquals(EMyCertPreviewActivity.class.getName(), certificate.getComponent().getClassName());
        assertEquals(web + "/cert_preview/1", certificate.getStringExtra("url"));
    }
}
