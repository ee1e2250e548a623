/*
 * Robolectric tests cover the pending-evidence tab, the list of captured evidence the user has
 * marked for notarisation. Evidence is stored through Captured and flagged isselected = 1 in its
 * kind's table, and the tab groups it by kind at fixed positions with a count badge on the tab.
 * Tapping a row's right area or a group header toggles isaddcart in the database, and the cart
 * icons follow those columns. Applying with the lock screen confirmed sends the cart to the Host's
 * server, checked there as application 1, and opens its pay page. The last test drives the page's
 * upload bridge and reads the upload queue.
 */
package com.sylero.evidence.homepage.fragment;

import static com.sylero.evidence.evidencelist.Screens.row;
import static com.sylero.evidence.evidencelist.Screens.tap;
import static com.sylero.evidence.evidencelist.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.evidencelist.Captured;
import com.sylero.evidence.evidencelist.Screens;
import com.sylero.evidence.homepage.activity.EWebNativeActivity;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadListActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StayEvidenceFragmentTest {
    /** Group positions on the pending tab (Constant.listTable order). */
    private static final int PHOTOS = 3, VIDEOS = 4, AUDIOS = 5;
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.signUp("13800000051", "secret123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Evidence the user has put on the pending list ("加入待公证"). */
    private String pending(int type, byte[] content, long time) {
        // Stores the evidence through Captured and returns its ecCode, the key every later query
        // uses.
        String ecCode = Captured.put(host, type, content, time);
        // The first entry of Captured.kind(type) names the table; setting isselected = 1 is what
        // puts the row on the pending tab.
        EDatabaseHelper.getInstance().updateData("update " + Captured.kind(type)[0] + " set isselected = 1 where evidenceid = '" + ecCode + "'");
        return ecCode;
    }

    private static View group(MainActivity main, int position) {
        // Row at that position of the outer list, one per evidence kind.
        return row(main, R.id.evidence_rv, position);
    }

    private static View item(MainActivity main, int group, int position) {
        // Row inside a group's own nested list of evidence.
        return row((RecyclerView) group(main, group).findViewById(R.id.web_Rv), position);
    }

    private static String badge(MainActivity main) {
        View tab = ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(2).getCustomView();
        // A hidden badge reads as an empty string, so "" means no count is shown.
        return tab.findViewById(R.id.tab_content_point).getVisibility() == View.VISIBLE ? text(tab, R.id.tab_content_point) : "";
    }

    private static int cartIcon(View view, int id) {
        // The resource the icon was built from, so tests can tell pick_red from pick_black.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** "申请公证" with the lock screen confirmed; returns the web page the application opens. */
    private Intent apply(MainActivity main) {
        // Clears earlier starts so the wait below is for the application page only.
        shadowOf(main).clearNextStartedActivities();
        Host.click(main, R.id.supplyForNotarized);
        // Applying asks for the device credential first.
        Host.confirmCredential(main);
        Host.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pendingEvidenceIsGroupedPutInTheCartAndAppliedFor() {
        String photo = pending(Captured.PHOTO, new byte[]{1}, 1_000_000L);
        String video1 = pending(Captured.VIDEO, new byte[]{2}, 2_000_000L);
        String video2 = pending(Captured.VIDEO, new byte[]{3}, 3_000_000L);
        String audio = pending(Captured.AUDIO, new byte[]{4}, 4_000_000L);
        MainActivity main = Screens.tab(host, 2);

        assertEquals("4", badge(main));
        // No call evidence was added, so group 0 hides its header.
        assertEquals(View.GONE, group(main, 0).findViewById(R.id.evidence_item_ll).getVisibility());
        assertEquals("拍照证据", text(group(main, PHOTOS), R.id.evidence_item_title));
        assertEquals("录像证据", text(group(main, VIDEOS), R.id.evidence_item_title));
        assertEquals("录音证据", text(group(main, AUDIOS), R.id.evidence_item_title));
        // Both videos share one group.
        assertEquals(2, ((RecyclerView) group(main, VIDEOS).findViewById(R.id.web_Rv)).getAdapter().getItemCount());

        // The photo row's right area adds it to the cart and the video header adds both videos.
        // The audio's delete takes it off the pending list (isselected 0), so the badge drops from
        // 4 to 3.
        tap(item(main, PHOTOS, 0), R.id.evidence_item_RrightLl);
        tap(group(main, VIDEOS), R.id.evidence_item_ll);
        tap(item(main, AUDIOS, 0), R.id.btnDelete);
        assertEquals("0", Captured.column(Captured.AUDIO, audio, "isselected"));
        assertEquals("3", badge(main));

        // The cart is kept in the rows: it is read back when the tab is shown again.
        Screens.select(main, 0);
        Screens.select(main, 2);
        // A group whose rows are all in the cart shows pick_red on its header as well as on its
        // rows.
        assertEquals(R.drawable.pick_red, cartIcon(item(main, VIDEOS, 1), R.id.evidence_item_RrightIv));
        assertEquals(R.drawable.pick_red, cartIcon(group(main, VIDEOS), R.id.evidence_item_iv));
        Intent page = apply(main);

        assertEquals(EWebNativeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host.server.url() + "/index.php/pay/1", page.getStringExtra("url"));
        // The cart goes in group order and, within the videos, in the order they were added:
        // photo, video1, video2; the deleted audio is absent.
        assertEquals(Arrays.asList(photo, video1, video2), page.getStringArrayListExtra("list"));
        // The server's application 1 holds the same ecCodes in the same order.
        JSONObject application = host.server.application(1);
        assertEquals(Arrays.asList(photo, video1, video2),
                application.getJSONArray("evidence_info").stream().map(e -> ((JSONObject) e).getString("ecCode")).collect(Collectors.toList()));
    }

    @Test
    public void theCartFollowsRowsAndGroupsAndAnEmptyCartIsRefused() {
        String first = pending(Captured.AUDIO, new byte[]{1}, 1_000_000L);
        String second = pending(Captured.AUDIO, new byte[]{2}, 2_000_000L);
        MainActivity main = Screens.tab(host, 2);

        shadowOf(main).clearNextStartedActivities();
        Host.click(main, R.id.supplyForNotarized);
        // Empty cart: a toast and no page started.
        assertEquals("至少选中一条证据", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        tap(item(main, AUDIOS, 0), R.id.evidence_item_RrightLl);
        assertEquals("1", Captured.column(Captured.AUDIO, first, "isaddcart"));
        // One of two rows picked leaves the group header black.
        assertEquals(R.drawable.pick_black, cartIcon(group(main, AUDIOS), R.id.evidence_item_iv));
        tap(group(main, AUDIOS), R.id.evidence_item_ll);
        assertEquals("1", Captured.column(Captured.AUDIO, second, "isaddcart"));
        // A header tap with one row picked adds the rest, and the header turns red.
        assertEquals(R.drawable.pick_red, cartIcon(group(main, AUDIOS), R.id.evidence_item_iv));
        // Tapping a full group's header empties it.
        tap(group(main, AUDIOS), R.id.evidence_item_ll);
        assertEquals("0", Captured.column(Captured.AUDIO, first, "isaddcart"));
        assertEquals("0", Captured.column(Captured.AUDIO, second, "isaddcart"));
        tap(item(main, AUDIOS, 1), R.id.evidence_item_RrightLl);
        // Row taps toggle, so two taps leave the row out of the cart.
        tap(item(main, AUDIOS, 1), R.id.evidence_item_RrightLl);
        assertEquals("0", Captured.column(Captured.AUDIO, second, "isaddcart"));
        assertEquals(R.drawable.pick_black, cartIcon(item(main, AUDIOS, 1), R.id.evidence_item_RrightIv));
    }

    @Test
    public void eachKindsEcCodeLeadsToItsOwnTable() {
        // Kinds in group order, so index i is both the type and the group position.
        int[] types = {Captured.CALL, Captured.SCREEN, Captured.WEB, Captured.PHOTO, Captured.VIDEO, Captured.AUDIO};
        String[] titles = {"通话证据", "录屏证据", "网页证据", "拍照证据", "录像证据", "录音证据"};
        String[] ecCodes = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            // One item per kind, at distinct times of 1,000,000 × (i + 1).
            ecCodes[i] = pending(types[i], new byte[]{(byte) i}, 1_000_000L * (i + 1));
        }
        MainActivity main = Screens.tab(host, 2);

        for (int i = 0; i < types.length; i++) {
            assertEquals(titles[i], text(group(main, i), R.id.evidence_item_title));
            tap(item(main, i, 0), R.id.evidence_item_RrightLl);
            // The title doubles as the failure message, naming the kind whose table was wrong.
            assertEquals(titles[i], "1", Captured.column(types[i], ecCodes[i], "isaddcart"));
        }
    }

    @Test
    public void theUploadQueueListsTheApplicationsUploadsWithTheirState() throws Exception {
        // 1.5 MiB (1,572,864 bytes) from a fixed seed, so runs repeat and the uploaded copy can be
        // compared byte for byte.
        byte[] content = new byte[3 * 1024 * 1024 / 2];
        new Random(9).nextBytes(content);
        String photo = pending(Captured.PHOTO, content, 1_000_000L);
        String video = pending(Captured.VIDEO, new byte[]{1, 2, 3}, 2_000_000L);
        // The video file changed after its capture: the backend refuses it.
        Files.write(Paths.get(Captured.column(Captured.VIDEO, video, "path")), new byte[]{3, 2, 1});
        MainActivity main = Screens.tab(host, 2);
        tap(group(main, PHOTOS), R.id.evidence_item_ll);
        tap(group(main, VIDEOS), R.id.evidence_item_ll);
        // Each header puts its single item in the cart; Host.start brings up the page that apply
        // returned.
        Activity page = Host.start(apply(main));

        // Paid: the page hands the application on to the app's uploads.
        host.server.setApplicationStatus(1, 1);
        // The bridge object the page's script reaches as "android".
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("android");
        Method uploadFile = bridge.getClass().getMethod("uploadFile", String.class);
        // The method is called by reflection from the test; setAccessible lets the call go through
        // even if the bridge class is not public.
        uploadFile.setAccessible(true);
        // The argument ends with the application's apply_no, read from the server.
        uploadFile.invoke(bridge, "x,1," + host.server.application(1).getString("apply_no"));
        // The page first opens the upload list.
        Host.waitUntil(() -> EUploadListActivity.class.getName().equals(
                shadowOf(page).peekNextStartedActivity().getComponent().getClassName()));
        // Waits for both outcomes: the photo marked uploaded and the file-check failure logged for
        // the video.
        Host.waitUntil(() -> "1".equals(Captured.column(Captured.PHOTO, photo, "isuploaded"))
                && ShadowLog.getLogsForTag(Constant.ETag).stream().anyMatch(l -> l.type == Log.ERROR && "文件校验失败，请重新上传".equals(l.msg)));
        Activity queue = Host.next(page);

        // Row 0 is the finished photo at 100; row 1, the refused video, still reads 上传中 at 0.
        assertEquals("已上传", text(row(queue, R.id.recyclerViewUpload, 0), R.id.textState));
        assertEquals(100, ((ProgressBar) row(queue, R.id.recyclerViewUpload, 0).findViewById(R.id.progressBar)).getProgress());
        assertEquals("上传中", text(row(queue, R.id.recyclerViewUpload, 1), R.id.textState));
        assertEquals(0, ((ProgressBar) row(queue, R.id.recyclerViewUpload, 1).findViewById(R.id.progressBar)).getProgress());
        // The server received the photo's exact bytes.
        assertArrayEquals(content, host.server.uploadedFile(photo));
        assertEquals("0", Captured.column(Captured.VIDEO, video, "isuploaded"));
        // With the video refused, the application is not marked uploaded.
        assertEquals(0, host.server.application(1).getIntValue("is_upload"));
    }
}
