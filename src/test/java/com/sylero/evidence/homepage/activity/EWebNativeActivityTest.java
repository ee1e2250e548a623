/*
 * Drives the web screen's JavaScript bridge the way its pages would. Each js(...) call names a
 * bridge method and passes one argument string, often comma-separated, and the checks read what
 * the screen then started, toasted, loaded or evaluated back into the page. The tests cover the
 * pay flow from an applicant's pending photo through upload, the back targets, alert dialogs
 * answered with okAction, the origins allowed the camera, the camera paths that return pictures
 * through upload* calls, and shared-file download with its cleanup. page() reaches the screen from
 * the applicant's home screen, while the pay test starts it from user.apply().
 */
package com.sylero.evidence.homepage.activity;

import static com.sylero.evidence.homepage.Applicant.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.evidencelist.Captured;
import com.sylero.evidence.homepage.Applicant;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.camera.a361camera.Camera2Fragment;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web screen's bridge, played as its pages call it. */
@RunWith(RobolectricTestRunner.class)
public class EWebNativeActivityTest {
    private Host host;
    /**
     * An applicant signed up on the host's server with this number; its main field is the home
     * screen that page() clicks from.
     */
    private Applicant user;
    /**
     * This is the base address of the app's pages on the host's server; the pay page for
     * application 1 is expected at web + "/pay/1".
     */
    private String web;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        user = new Applicant(host, "13800000014");
        web = host.server.url() + "/index.php";
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The data authorisation page (home → 数据授权). */
    private Activity page() {
        Host.click(user.main, R.id.myLaw);
        // The click may not queue the started intent at once, so the test waits for it before
        // taking it.
        Host.waitUntil(() -> shadowOf(user.main).peekNextStartedActivity() != null);
        return Host.next(user.main);
    }

    private static WebView view(Activity page) {
        return page.findViewById(R.id.webview);
    }

    /** The screens started since the last look, in the order they were started. */
    private static List<String> started(Activity page) {
        List<String> names = new ArrayList<>();
        // Started intents come back newest first, so inserting each name at index 0 restores start
        // order. An int "id" extra is appended, so MainActivity started with id 0 reads
        // ".base.MainActivity 0".
        for (Intent i; (i = shadowOf(page).getNextStartedActivity()) != null; ) {
            names.add(0, i.getComponent().getShortClassName() + (i.hasExtra("id") ? " " + i.getIntExtra("id", -1) : ""));
        }
        return names;
    }

    /** The page's own link to that address, as the web view hands it to the app. */
    private static void link(WebView view, String url) {
        // Hands the web view client a main-frame GET request with a gesture, as a tapped link
        // would. The boolean answer is ignored; only what the view loads afterwards is checked.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void thePayPageStaysUnpaidClearsTheCartAndHandsTheApplicationToTheUploads() throws Exception {
        // photo identifies the captured photo in the cart, whose flags paySuc must clear later.
        String photo = user.pendingPhoto();
        Activity page = Host.start(user.apply());
        // user.apply() yields the intent for a new application numbered 1 on the server, so the
        // screen opens straight on its pay page.
        assertEquals(web + "/pay/1", shadowOf(view(page)).getLastLoadedUrl());

        // Alipay: the billing stand-in takes no payment, the page is reloaded as itself
        String alipay = "https://mapi.alipay.com/gateway.do?out_trade_no=1";
        link(view(page), alipay);
        // The payment link loads inside the same view with a Referer of the app's service address,
        // rather than being handed to another app.
        assertEquals(alipay, shadowOf(view(page)).getLastLoadedUrl());
        assertEquals("https://app.service.example", shadowOf(view(page)).getLastAdditionalHttpHeaders().get("Referer"));
        // The application's status stays 0, so nothing was marked paid.
        assertEquals(0, host.server.application(1).getIntValue("status"));
        assertNull(shadowOf(view(page)).getJavascriptInterface("android")); // an outside page gets no bridge
        link(view(page), web + "/pay/1"); // the pay page's return

        // paySuc with application id 1 sets both cart flags of the pending photo to "0".
        js(view(page), "paySuc", "1");
        assertEquals("0", Captured.column(Captured.PHOTO, photo, "isaddcart"));
        assertEquals("0", Captured.column(Captured.PHOTO, photo, "isselected"));

        // drainStarted runs first so that started() below holds only the screens uploadFile
        // starts.
        host.server.setApplicationStatus(1, 1);
        drainStarted(page);
        // The argument has three comma-separated parts: x, the application id 1, and the apply_no
        // the server holds for it.
        js(view(page), "uploadFile", "x,1," + host.server.application(1).getString("apply_no"));
        // The upload runs in the background, so the test waits for the server to record is_upload
        // 1.
        Host.waitUntil(() -> host.server.application(1).getIntValue("is_upload") == 1);
        // After the upload the screen returns to home with id 0, then opens the notarized list,
        // then the upload list, in that order.
        assertEquals(Arrays.asList(".base.MainActivity 0", ".homepage.activity.mynotarized.EMyNotarizedActivity",
                ".homepage.activity.uploadfile.EUploadListActivity"), started(page));
    }

    @Test
    public void backLeadsToTheListsOrCloses() throws Exception {
        Activity page = page();
        // back with 1 leads to home (id 0) and the notarized list, and back with 2 leads to home
        // and the certificate list. Neither finishes the page; only 0 does.
        js(view(page), "back", "1");
        assertEquals(Arrays.asList(".base.MainActivity 0", ".homepage.activity.mynotarized.EMyNotarizedActivity"), started(page));
        js(view(page), "back", "2");
        assertEquals(Arrays.asList(".base.MainActivity 0", ".homepage.activity.mycert.EMyCertActivity"), started(page));
        assertFalse(page.isFinishing());
        js(view(page), "back", "0");
        assertTrue(page.isFinishing());
    }

    @Test
    public void alertsAnswerThePageAndMessagesShow() throws Exception {
        Activity page = page();
        // The argument is a tag, a message, a positive label and a negative label. Pressing the
        // positive button sends the tag back as okAction('sign7').
        js(view(page), "showAlertView", "sign7,确认签署吗,签署,再想想");
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认签署吗", alert.getContentView().getText().toString());
        assertEquals("再想想", alert.getActionButton(DialogAction.NEGATIVE).getText().toString());
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("okAction('sign7')", shadowOf(view(page)).getLastEvaluatedJavascript());

        // showError shows its text as a toast.
        js(view(page), "showError", "签署失败");
        assertEquals("签署失败", ShadowToast.getTextOfLatestToast());
    }

    /** The page at that origin asks for the camera; returns the app's answer. */
    private static String askCamera(WebView view, String origin) {
        // grant and deny append to answer, so the result is "grant " plus the granted resources,
        // or "deny", or empty if neither is called during onPermissionRequest.
        StringBuilder answer = new StringBuilder();
        shadowOf(view).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answer.append("grant ").append(String.join(",", resources)); }
            public void deny() { answer.append("deny"); }
        });
        return answer.toString();
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheCamera() throws Exception {
        Activity page = page();
        // An origin on the host's server gets video capture, while an outside origin is denied.
        assertEquals("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, askCamera(view(page), host.server.url() + "/"));
        assertEquals("deny", askCamera(view(page), "https://pages.example/"));
        assertFalse(view(page).getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void camerasHandTheirPicturesToThePage() throws Exception {
        // A front-facing camera at index 0 gives the camera fragment a device to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity page = page();
        WebView view = view(page);

        js(view, "openCamera", "");
        // openCamera shows the Camera2Fragment held at textureView, and closeCamera later only
        // hides it.
        Camera2Fragment camera = (Camera2Fragment) page.getFragmentManager().findFragmentById(R.id.textureView);
        assertTrue(camera.isAdded() && !camera.isHidden());
        js(view, "takePhoto", "face");
        // takePhoto's tag, face, leads the argument of the uploadImage call evaluated in the page.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("uploadImage('face,/9j/"));
        js(view, "closeCamera", "");
        assertTrue(camera.isHidden());

        js(view, "openIdCardCamera", "1");
        // openIdCardCamera starts a separate screen for a result. It is started by hand, a picture
        // is taken there, and its result is handed back, after which the page receives
        // uploadIDImg.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity idCard = Host.start(request);
        takePicture(idCard);
        shadowOf(page).receiveResult(request, shadowOf(idCard).getResultCode(), shadowOf(idCard).getResultIntent());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("uploadIDImg('/9j/"));

        // The front and common cameras take the picture on the page itself and answer with
        // uploadFrontImg and uploadCommonImg.
        js(view, "openFrontCamera", "");
        takePicture(page);
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("uploadFrontImg('/9j/"));
        js(view, "commonCamera", "");
        takePicture(page);
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("uploadCommonImg('/9j/"));

        js(view, "problemImg", "");
        // problemImg offers a choice dialog; its camera option answers with uploadProblemImg like
        // the other camera paths.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_img_camera).performClick();
        takePicture(page);
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("uploadProblemImg('/9j/"));
        js(view, "problemImg", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_img_photo).performClick();
        // The gallery option starts ACTION_PICK. Returning a media-store image URI ending in 7
        // leads to the same uploadProblemImg call.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("uploadProblemImg('/9j/"));
    }

    @Test
    public void aSharedFileIsDownloadedSharedAndItsCopyDropped() throws Exception {
        Activity page = page();
        // The argument is url, extension and name. A name that climbs out of the folder with ../
        // is refused with the error toast.
        js(view(page), "shareFileUrl", web + "/config.plist,plist,../SN20261217"); // a name out of the folder
        assertEquals("服务端返回数据错误", ShadowToast.getTextOfLatestToast());
        // The reset ensures the next assertion sees only the toast raised by the one-part
        // argument.
        ShadowToast.reset();
        js(view(page), "shareFileUrl", web + "/config.plist");
        assertEquals("服务端返回数据错误", ShadowToast.getTextOfLatestToast());

        js(view(page), "shareFileUrl", web + "/config.plist,plist,SN20261217");
        // The download runs in the background, so the test waits until the next started-for-result
        // intent is a chooser.
        Host.waitUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(page).peekNextStartedActivityForResult().intent.getAction()));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        // The chooser wraps an ACTION_SEND whose stream is a content URI. The saved copy sits at
        // the files directory's string plus Share, with no separator, under name.extension:
        // SN20261217.plist.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String content = new String(Files.readAllBytes(new File(host.app.getFilesDir() + "Share", "SN20261217.plist").toPath()), "UTF-8");
        assertTrue(content.contains("<key>list</key>"));
        // Reading the URI through the content resolver gives text of the same length as the saved
        // file, so the URI serves that copy.
        try (java.io.InputStream in = page.getContentResolver().openInputStream(shared)) {
            assertEquals(content.length(), new String(in.readAllBytes(), "UTF-8").length());
        }

        // Once the chooser returns, the copy is deleted, so opening the URI must throw
        // FileNotFoundException. The AssertionError fails the test if the open succeeds.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, null);
        try {
            page.getContentResolver().openInputStream(shared).close();
            throw new AssertionError("the shared copy stayed");
        } catch (java.io.FileNotFoundException expected) {
        }
        // .../filesShare/../SN20261217.plist would resolve into the files directory's parent, so
        // no file of that name may appear there.
        assertFalse(new File(host.app.getFilesDir().getParentFile(), "SN20261217.plist").exists());
    }

    @Test
    public void aSharedFileTheServerDoesNotFindIsNeitherSavedNorShared() throws Exception {
        // Port 0 picks a free port. Every path answers 404 with an HTML body, so the download
        // receives an error page instead of the file.
        HttpServer missing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        missing.createContext("/", ex -> {
            byte[] body = "<html>Not Found</html>".getBytes();
            ex.sendResponseHeaders(404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        missing.start();
        try {
            // Reflection reaches the OkHttpClient inside EOkHttpHelper's instance, whose
            // dispatcher tells when the download request has ended.
            Field client = EOkHttpHelper.class.getDeclaredField("okHttpClient");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(EOkHttpHelper.getInstance())).dispatcher();
            Activity page = page();
            drainStarted(page);
            js(view(page), "shareFileUrl", "http://127.0.0.1:" + missing.getAddress().getPort() + "/SN20261218.pdf,pdf,SN20261218");
            // Once no call is running, the download is over, and neither a Share file nor a
            // started screen may follow it.
            Host.waitUntil(() -> calls.runningCallsCount() == 0);
            assertFalse(new File(host.app.getFilesDir() + "Share", "SN20261218.pdf").exists());
            assertNull(shadowOf(page).getNextStartedActivity());
        } finally {
            // Stopping with no delay in the finally block frees the port even when an assertion
            // fails.
            missing.stop(0);
        }
    }
}
