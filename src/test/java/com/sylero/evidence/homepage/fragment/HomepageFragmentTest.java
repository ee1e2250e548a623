/*
 * Each test starts from a signed-up account on the launched home screen, with the app's started
 * activities cleared, the Recorder shadow's static state reset and every media player reporting
 * 3000 ms. A test taps a capture kind, answers the first-use tip, plays the device's side through
 * Robolectric shadows, confirms the credential prompt and then calls saved, which waits for the
 * local row and checks it against the backend's record. Two nested shadows are registered in
 * @Config: RenderedWebView gives the WebView a page height and real frames, and Platform decides
 * the media projection compatibility change by the app's target SDK. projectionGrant records every
 * call the app makes on the granted projection.
 */
package com.sylero.evidence.homepage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.github.dfqin.grantor.PermissionActivity;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.Recorder;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.evidencelist.activity.EvidenceListTextActivity;
import com.sylero.evidence.homepage.activity.CallRecordActivity;
import com.sylero.evidence.homepage.activity.MicRecorderActivity;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.ScreenRecorder;
import com.sylero.evidence.util.callKotlin.CallRecorderService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCompatibility;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The capture jobs, each started from the home tab as its user starts it, and the rules they rest
 * on. The run plays the device: the camera app, the microphone and screen behind MediaRecorder, the
 * screen-capture consent, the lock screen and fingerprint sensor, a call, the page renderer, the
 * media provider and the clock (the app's own packages are instrumented, so their time is the run's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HomepageFragmentTest.RenderedWebView.class, HomepageFragmentTest.Platform.class, Recorder.class},
        instrumentedPackages = {"com.sylero.evidence.homepage.activity", "com.sylero.evidence.util",
                "com.sylero.evidence.evidencelist.activity"})
public class HomepageFragmentTest {
    // saved uses the same number to look up the account's backend user id.
    private static final String MOBILE = "13800000002";
    private Host host;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.signUp(MOBILE, "secret123");
        main = host.launch();
        // Clears the activities the launch started, so each assertion on the next started activity
        // sees only what the test itself caused.
        shadowOf(host.app).clearNextStartedActivities();
        // Recorder's fields are static and would otherwise carry the last test's recording path
        // and its no-frame switch into this one.
        Recorder.last = null;
        Recorder.noFrame = false;
        // Every player reports a length of 3000 ms. This is where the audio test's "00:00:03"
        // comes from, whatever length was actually recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void webPageCapturedAfterTheLoad() throws Exception {
        Activity browser = browser();
        WebView web = browser.findViewById(R.id.webview);
        assertEquals("http://example.org/news", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.org/news", null);
        Host.click(browser, R.id.getscreenshot);
        // After onPageStarted and before onPageFinished, capture is refused with a toast.
        assertEquals("请等待网络加载完成", ShadowToast.getTextOfLatestToast());

        shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.org/news");
        Host.click(browser, R.id.getscreenshot);
        Host.confirmCredential(browser);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the scroll steps
        EvidenceBean row = saved("Evidence_Web", 0);
        assertEquals("http://example.org/news", row.getUrl());
        // The backend record holds the same URL as the local row.
        assertEquals("http://example.org/news", host.server.evidence(row.getEvidenceId()).getString("url"));
        assertTrue(row.getPath().contains("WebEvidenceData/web_"));

        Host.type(browser, R.id.editText, "example.org/about"); // an address searched without its scheme
        ((TextView) browser.findViewById(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://example.org/about", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webPageCapturedOnceStorageIsGranted() throws Exception {
        Activity browser = loaded(browser());
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        shadowOf(host.app).denyPermissions(storage);
        // With storage denied, tapping capture only requests the permissions. The row is saved
        // after the grant is delivered through onRequestPermissionsResult.
        capture(browser, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(storage);
        browser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        saved("Evidence_Web", 0);
    }

    /** A page past the canvas's 32766 px is shrunk to fit; a page just under two screens after it is whole and full width. */
    @Test
    @Config(qualifiers = "w200dp-h1600dp")
    public void longPageThenAPageUnderTwoScreensCapturedWhole() throws Exception {
        Activity browser = loaded(browser());
        WebView web = browser.findViewById(R.id.webview);
        RenderedWebView page = Shadow.extract(web);
        page.contentHeight = 33000;
        // capture waits 500 ms per step, so the step count has to cover the whole scroll of the
        // 33000 px page; the divisor follows the arithmetic given in the comment.
        capture(browser, 1 + 33000 / (web.getHeight() - 520)); // a step per view height less both 260 px clips
        Host.waitUntil(() -> rows("Evidence_Web").size() == 1);
        // The height stays short of two full views by 100 px, so it is just under two screens.
        page.contentHeight = 2 * web.getHeight() - 100; // over two views less one clip
        capture(browser, 3);
        Host.waitUntil(() -> rows("Evidence_Web").size() == 2);
        // The frame text is width x height, so a whole page at full width reads as the view's
        // width and the page's full height.
        assertEquals(web.getWidth() + " x " + page.contentHeight, rows("Evidence_Web").get(1).getFrame());
        assertFalse(ShadowToast.showedToast("截屏出错，请再试一次!"));
    }

    @Test
    public void photoTakenThenCameraAgainThenList() throws Exception {
        Host.click(main, R.id.photo_notarized);
        tip(true);
        // The camera intent carries an EXTRA_OUTPUT uri. The test writes a 40 x 30 JPEG there,
        // standing in for the camera app.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = main.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result comes back with null data, so the app must read the picture from the uri it
        // passed itself.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Host.confirmCredential(main);

        assertEquals("40 x 30", saved("Evidence_Photo", 1).getFrame());
        // After saving, the camera is asked for again; cancelling it ends capture and opens the
        // list at position 1.
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, again.getAction());
        shadowOf(main).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertList(shadowOf(main).getNextStartedActivity(), 1);
    }

    @Test
    public void photoTakenByACameraThatReturnsItsUri() throws Exception {
        Host.click(main, R.id.photo_notarized);
        tip(true);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This camera also puts the output uri in the result data; the saved frame must still be
        // 40 x 30.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(output));
        Host.confirmCredential(main);

        assertEquals("40 x 30", saved("Evidence_Photo", 1).getFrame());
    }

    @Test
    public void cameraVideoRecordedThenList() throws Exception {
        Host.click(main, R.id.video_notarized);
        tip(true);
        // The request is only peeked, so it stays available to return the screen's result to the
        // home screen later.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity screen = Host.next(main);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            out.write("a camera video".getBytes());
        }
        // the FileProvider's root-path: /root/<absolute path>
        video(output.getPath().substring("/root".length()), 1280, 720, 5000);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Host.click(screen, R.id.video_submit);
        Host.confirmCredential(screen);

        // The frame and duration come from the metadata video() registered: 5000 ms is stored as 5
        // seconds.
        EvidenceBean row = saved("Evidence_Video", 2);
        assertEquals("1280 x 720", row.getFrame());
        assertEquals(5, row.getDuration());
        assertTrue(new File(row.getPathImage()).length() > 0);
        assertTrue(screen.isFinishing());
        // The screen's result code is handed back to home by hand; home then opens the list at
        // position 2.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), null);
        assertList(shadowOf(main).getNextStartedActivity(), 2);
    }

    @Test
    public void screenRecordedWithItsFirstFrame() throws Exception {
        Host.click(main, R.id.screen_notarized);
        tip(true);
        Activity screen = Host.next(main);
        record(screen);
        // The recorder service must still be running once the start toast has shown.
        assertTrue(ScreenRecorder.isRunning());
        assertEquals("录屏进行中...", ShadowToast.getTextOfLatestToast()); // and no recorder error after it
        video(Recorder.last, 720, 1280, 8000);

        ShadowFingerprintManager sensor = Shadow.extract(host.app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Host.click(screen, R.id.button);
        // With fingerprint hardware and one enrolled print, stopping asks for a fingerprint, and a
        // successful match saves the recording.
        sensor.authenticationSucceeds();
        EvidenceBean row = saved("Evidence_ScreenRec", 4);
        assertEquals("720 x 1280", row.getFrame());
        assertEquals(8, row.getDuration());
        assertTrue(new File(row.getPathImage()).length() > 0);
        assertFalse(ScreenRecorder.isRunning());
        // Pressing back after saving opens the list at position 4.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertList(shadowOf(screen).getNextStartedActivity(), 4);
    }

    @Test
    public void screenRecordedAgainAfterTheLockScreen() throws Exception {
        Host.click(main, R.id.screen_notarized);
        tip(true);
        Activity screen = Host.next(main);
        Intent consent = record(screen);
        video(Recorder.last, 720, 1280, 8000);
        Host.click(screen, R.id.button); // no fingerprint: the lock screen
        Host.confirmCredential(screen);
        // Stopping asks for the lock-screen credential when there is no fingerprint, and saves
        // once it is confirmed.
        saved("Evidence_ScreenRec", 4);

        Host.click(screen, R.id.button);
        // Tapping again starts a new recording, which asks for the screen-capture consent again.
        assertEquals(consent.getComponent(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void screenRecordedAgainAfterTheSecuritySettings() throws Exception {
        Host.click(main, R.id.screen_notarized);
        tip(true);
        Activity screen = Host.next(main);
        Intent consent = record(screen);
        video(Recorder.last, 720, 1280, 8000);
        KeyguardManager keyguard = (KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(false);
        shadowOf(keyguard).setIsDeviceSecure(false);
        Host.click(screen, R.id.button); // no fingerprint, no lock screen: the security settings
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.getAction());
        // Without fingerprint or a secure lock, stopping sends the user to the security settings,
        // and coming back with no lock set leaves the screen ready to record again.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null); // back, no lock set

        Host.click(screen, R.id.button);
        assertEquals(consent.getComponent(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void screenNotRecordedWhenTheCaptureIsDeclined() throws Exception {
        Host.click(main, R.id.screen_notarized);
        tip(true);
        Activity screen = Host.next(main);
        Host.click(screen, R.id.button);
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(consent, Activity.RESULT_CANCELED, null);
        // When consent is declined, no recorder service is started.
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }

    @Test
    public void screenRecordingStoppedBeforeItsFirstFrameStillEndsTheCapture() throws Exception {
        Host.click(main, R.id.screen_notarized);
        tip(true);
        Activity screen = Host.next(main);
        Intent consent = record(screen);
        // The next stop finds no video in the file, which makes the save fail with the error
        // toast.
        Recorder.noFrame = true;
        Host.click(screen, R.id.button); // stop at once: the file holds no video
        assertTrue(ShadowToast.showedToast("录屏出错,保存失败"));
        // Even when saving fails, the projection must be stopped, and tapping again asks for
        // consent afresh.
        assertTrue(projectionCalls.contains("stop"));
        Host.click(screen, R.id.button);
        assertEquals(consent.getComponent(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void screenServiceRestartedByTheSystemRecordsNothing() {
        // the system recreates the sticky service it killed, without an intent
        Robolectric.buildService(ScreenRecorder.class).create().get().onStartCommand(null, 0, 1);
        assertFalse(ScreenRecorder.isRunning());
    }

    @Test
    public void audioRecordedPlayedRerecordedAndSubmitted() throws Exception {
        Host.click(main, R.id.sound_notarized);
        tip(true);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity mic = Host.next(main);
        Host.click(mic, R.id.btnRecord); // record
        String first = Recorder.last;
        // Two seconds pass on the main looper between record and stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.click(mic, R.id.btnRecord); // stop
        Host.click(mic, R.id.btnRecord); // play
        assertEquals("00:00:03", ((TextView) mic.findViewById(R.id.totalsudiotime)).getText().toString()); // the player's length
        Host.click(mic, R.id.reRecord);
        // Re-recording deletes the first clip's file.
        assertFalse(new File(first).exists());

        Host.click(mic, R.id.btnRecord);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.click(mic, R.id.btnRecord);
        Host.click(mic, R.id.addtonotarized);
        Host.confirmCredential(mic);
        EvidenceBean row = saved("Evidence_Audio", 3);
        // Three seconds of recording are stored as a duration of 3, and the row points at the
        // latest file.
        assertEquals(3, row.getDuration());
        assertEquals(Recorder.last, row.getPath());

        Host.click(mic, R.id.txt_left_title); // back
        shadowOf(main).receiveResult(request, shadowOf(mic).getResultCode(), null);
        assertList(shadowOf(main).getNextStartedActivity(), 3);
    }

    @Test
    public void audioRecordedAgainWithinTheSameSecondKeepsTheSubmittedClip() throws Exception {
        Host.click(main, R.id.sound_notarized);
        tip(true);
        Activity mic = Host.next(main);
        Host.click(mic, R.id.btnRecord); // record
        Host.click(mic, R.id.btnRecord); // stop
        Host.click(mic, R.id.addtonotarized);
        Host.confirmCredential(mic);
        EvidenceBean row = saved("Evidence_Audio", 3);
        Host.click(mic, R.id.btnRecord); // the next clip, the clock still in that second
        // Recording again within the same second must use a new path, so the submitted file is not
        // overwritten and its md5 still matches the backend.
        assertNotEquals(row.getPath(), Recorder.last);
        assertEquals(host.server.evidence(row.getEvidenceId()).getString("md5"), md5(new File(row.getPath())));
    }

    @Test
    public void callRecordedCountedListedPlayedAndSaved() throws Exception {
        // The call recorder service is built and started by hand so it can watch the call that
        // follows.
        Robolectric.buildService(CallRecorderService.class).create().startCommand(0, 1);
        call("139 0000 0003", 30);
        Activity home = host.launch();
        // The new recording counts as 1 on a freshly launched home screen.
        assertEquals("1", ((TextView) home.findViewById(R.id.call_notarized_num)).getText().toString());

        Host.click(home, R.id.call_notarized);
        tip(true);
        tip(true); // what call recording does
        Activity list = Host.next(home);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linearLayoutItem).performClick();
        Activity player = Host.next(list);
        String recording = player.getIntent().getStringExtra("DETAIL_PATH");
        Host.click(player, R.id.save);
        Host.confirmCredential(player);

        EvidenceBean row = saved("Evidence_CallRec", 7);
        // The spaces in the number are stripped, an answered incoming call is stored with call
        // type 1, and 30 seconds on the clock give the duration.
        assertEquals("13900000003", row.getPhoneNo());
        assertEquals(1, row.getCallType());
        assertEquals(30, row.getDuration());
        // Once the call is saved, the recording at the player's path is gone.
        assertFalse(new File(recording).exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void noNetworkRefusesEveryKindButTheCall() {
        ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        // Photo, video, screen and audio each refuse at once with the no-network toast.
        for (int kind : new int[]{R.id.photo_notarized, R.id.video_notarized, R.id.screen_notarized, R.id.sound_notarized}) {
            ShadowToast.reset();
            Host.click(main, kind);
            assertEquals("当前环境无网路，请连接网络后再尝试", ShadowToast.getTextOfLatestToast());
        }
        // The first web tap still shows the tip and the first-use guide; only the second tap is
        // refused, and nothing is started.
        Host.click(main, R.id.web_notarized);
        tip(true);
        Host.next(main); // the first-use guide
        ShadowToast.reset();
        Host.click(main, R.id.web_notarized);
        assertEquals("当前环境无网路，请连接网络后再尝试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Host.click(main, R.id.call_notarized);
        tip(true);
        tip(true);
        // Call recording does not check the network and opens its list after its two tips.
        assertEquals(CallRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tipIsShownUntilDontAskAgainIsChosen() {
        Host.click(main, R.id.sound_notarized);
        Dialog first = ShadowDialog.getLatestDialog();
        // Without "don't ask again" the tip appears again on the next tap, as a new dialog.
        tip(false);
        assertStarted(main, MicRecorderActivity.class);
        Host.click(main, R.id.sound_notarized);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        tip(true);
        assertStarted(main, MicRecorderActivity.class);

        Activity next = host.launch(); // the choice outlives the screen
        Dialog last = ShadowDialog.getLatestDialog();
        Host.click(next, R.id.sound_notarized);
        // On a new home screen the latest dialog is still the old one, so no tip was shown; the
        // choice was kept.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertStarted(next, MicRecorderActivity.class);
    }

    @Test
    public void callCountKeepsRecordingsOfUpToTwoHours() throws IOException {
        File folder = new File(host.app.getFilesDir() + "CallRecord");
        folder.mkdirs();
        // Four recordings are given seconds fields of -1, 0, 7200 and 7201. Only 0 and 7200 count,
        // and the other two files are removed from the folder.
        for (String seconds : new String[]{"-1", "0", "7200", "7201"}) {
            new File(folder, "13900000004_1_1700000000_" + seconds + "_0_0.0,0.0.mp3").createNewFile();
        }
        Activity home = host.launch();
        assertEquals("2", ((TextView) home.findViewById(R.id.call_notarized_num)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("13900000004_1_1700000000_0_0_0.0,0.0.mp3",
                "13900000004_1_1700000000_7200_0_0.0,0.0.mp3")), new HashSet<>(Arrays.asList(folder.list())));
    }

    @Test
    public void homeWithoutStoragePermissionAsksForIt() {
        shadowOf(host.app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // MainActivity is started directly. Tab 0 must be visible and the permission screen
        // requested.
        Activity home = Host.start(new Intent(host.app, MainActivity.class)); // as the splash starts it
        assertTrue(((MainActivity) home).getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
        assertStarted(home, PermissionActivity.class);
    }

    // ---- what the run plays ----

    private static List<EvidenceBean> rows(String table) {
        // Reads every row of the table as EvidenceBean objects.
        return EDatabaseHelper.getInstance().selectBean("select * from " + table);
    }

    /**
     * Waits for the table's one row and checks it against the device and the backend's record: the
     * location, the ecCode's type code, the table the app looks it up in, and the kept file as the
     * backend was told of it.
     */
    private EvidenceBean saved(String table, int type) throws Exception {
        // Saving is asynchronous, so the wait lasts until exactly one row exists.
        Host.waitUntil(() -> rows(table).size() == 1);
        EvidenceBean row = rows(table).get(0);
        // The evidence id encodes both the type code and the table name; Constant decodes both
        // from it.
        assertEquals(type, Constant.getEvidenceType(row.getEvidenceId()));
        assertEquals(39.91, row.getLatitude(), 1e-9); // the device's location fix
        assertEquals(table, Constant.getEvidenceTable(row.getEvidenceId()));
        JSONObject record = host.server.evidence(row.getEvidenceId());
        assertNotNull(record);
        assertEquals(host.server.userId(MOBILE), record.getIntValue("userId"));
        File file = new File(row.getPath());
        assertEquals(file.length(), record.getLongValue("size"));
        // The backend must have been given the kept file's exact size and its MD5.
        assertEquals(md5(file), record.getString("md5"));
        return row;
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // %032x pads to 32 hex digits, so leading zero bytes are kept, as in the usual hex form of
        // an MD5.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Home → 网页取证 (the tip and first-use guide passed), an address typed and opened; returns the browser. */
    private Activity browser() {
        // The first tap shows the tip and then the first-use guide; only the second tap opens the
        // address entry.
        Host.click(main, R.id.web_notarized);
        tip(true);
        Host.next(main); // the first-use guide
        Host.click(main, R.id.web_notarized);
        Activity entry = Host.next(main);
        Host.type(entry, R.id.web_url, "example.org/news");
        Host.click(entry, R.id.web_go);
        return Host.next(entry);
    }

    /** The page has loaded. */
    private static Activity loaded(Activity browser) {
        WebView web = browser.findViewById(R.id.webview);
        // Reports the last loaded URL as finished, which lets the browser accept a capture.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return browser;
    }

    /** Taps capture, confirms the lock screen and lets that many scroll steps pass. */
    private static void capture(Activity browser, int steps) {
        Host.click(browser, R.id.getscreenshot);
        Host.confirmCredential(browser);
        // Each step takes 500 ms of main-looper time; the steps count passed in sets how long the
        // scroll may run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500L * steps));
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertList(Intent intent, int position) {
        assertEquals(EvidenceListTextActivity.class.getName(), intent.getComponent().getClassName());
        // -1 is returned when the intent has no position extra, so a missing extra fails the
        // check.
        assertEquals(position, intent.getIntExtra(Constant.EVIDENCE_POSITION, -1));
    }

    /** Answers the first-use tip: "don't ask again" as given, then "知道了". */
    private static void tip(boolean dontAsk) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The checkbox is set before the positive button is tapped, so the choice is stored with
        // the answer; idle then runs what the tap posted.
        dialog.setPromptCheckBoxChecked(dontAsk);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media framework knows the video at that path: its size, length and first frame. */
    private static void video(String path, int width, int height, int millis) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        // The first frame is a tenth of the video's size in each dimension and filled blue.
        Bitmap frame = Bitmap.createBitmap(width / 10, height / 10, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame); // getFrameAtTime() asks for time 1
    }

    /** An incoming call from that number, answered and hung up after that many seconds. */
    private void call(String number, int seconds) {
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and then off-hook make an answered incoming call. The clock runs for the given
        // seconds before the call returns to idle.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    /** Taps record, grants the screen-capture consent it asks and runs the recorder it starts; returns the consent asked. */
    private Intent record(Activity screen) {
        Host.click(screen, R.id.button);
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, projectionGrant());
        // The service the activity started is built and run by hand, since Robolectric records
        // started services without running them.
        Robolectric.buildService(ScreenRecorder.class, shadowOf(main.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        return consent;
    }

    /** The calls the app made on the screen-capture projection the system granted. */
    private final List<String> projectionCalls = new ArrayList<>();

    /** The system's screen-capture consent: the result carries a projection token. */
    private Intent projectionGrant() {
        Binder token = new Binder();
        // The proxy records every method name. asBinder returns the token, boolean methods return
        // true, int methods return 0, and every other method returns null.
        Object projection = Proxy.newProxyInstance(HomepageFragmentTest.class.getClassLoader(),
                new Class<?>[]{android.media.projection.IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return token;
                    if (type == boolean.class) return true;
                    if (type == int.class) return 0;
                    return null;
                });
        // Attaching the proxy lets a lookup of that interface on the token return the proxy
        // itself.
        token.attachInterface((android.os.IInterface) projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The token is placed under the projection extra key, which is where the app's media
        // projection is taken from.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /**
     * The platform's compatibility switch as a device has it: MediaProjection's "register a
     * callback first" rule (change 269849258) holds from target SDK 34, Robolectric holds it always.
     */
    @Implements(className = "android.compat.Compatibility", isInAndroidSdk = false)
    public static class Platform extends ShadowCompatibility {
        @Implementation
        protected static boolean isChangeEnabled(long changeId) {
            // For that one change the answer follows the app's target SDK, 34 or above enabling
            // it; every other change id gets Robolectric's own answer.
            return changeId == 269849258L ? RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 34
                    : ShadowCompatibility.isChangeEnabled(changeId);
        }
    }

    /** The page renderer's part: Robolectric's WebView takes no frame, a rendered one fills its place. */
    @Implements(WebView.class)
    public static class RenderedWebView extends ShadowWebView {
        @RealObject WebView real;
        /** The laid-out page's height at scale 1, none until a test gives one. */
        int contentHeight;

        @Implementation
        protected int getContentHeight() {
            // Stays 0 until a test sets it.
            return contentHeight;
        }

        @Implementation
        protected float getScale() {
            // A scale of 1 makes content height equal to pixels, so a test's heights compare
            // directly with the view's.
            return 1;
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Runs View's real setFrame through the reflector, so the WebView takes its laid-out
            // size instead of the shadow's.
            return reflector(Frame.class, real).setFrame(left, top, right, bottom);
        }

        @ForType(View.class)
        interface Frame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }
    }
}
