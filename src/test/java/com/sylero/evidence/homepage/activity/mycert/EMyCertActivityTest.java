/*
 * Drives the certificate-application list screen against the Host's backend. Each test makes an
 * Applicant for one mobile number, gives it a pending photo and one certificate application, opens
 * the list on a tab and checks the rows, the tab counts and the pages that row actions start. The
 * backend's certificate status is set before a screen is opened, so the list shows it when it
 * loads. tearDown stops the Host after every test.
 */
package com.sylero.evidence.homepage.activity.mycert;

import static com.sylero.evidence.homepage.Applicant.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.evidencelist.activity.EvidenceWebDetailTextActivity;
import com.sylero.evidence.homepage.Applicant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EMyCertActivityTest {
    private Host host;
    private Applicant user;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        user = new Applicant(host, "13800000011");
        // The photo is left pending before the application is made, so the application carries an
        // evidence item; the status-0 case taps that item in the row's inner list.
        user.pendingPhoto();
        user.certApply();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void cancelsAnUnpaidCertificateApplication() {
        Activity screen = user.open(R.id.myCert, 0);
        RecyclerView list = list(screen);
        assertEquals("1", tab(screen, 0, R.id.textCount));
        assertEquals("待支付", state(list));

        row(list, 0, R.id.textCancel1).performClick();
        positive();
        // Cancelling is asynchronous. The wait ends once the toast has shown, the tab-0 list is
        // hidden because it has no rows left, and tab 3's count reads 1, meaning the row has moved
        // from tab 0 to tab 3.
        Host.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && list.getVisibility() == View.GONE
                && tab(screen, 3, R.id.textCount).equals("1"));

        // A tab with no rows shows an empty count text, not "0".
        assertEquals("", tab(screen, 0, R.id.textCount));
        screen.finish();
        // The first screen is finished and tab 3 is opened fresh, so the state label comes from a
        // new load rather than from the old screen's adapter.
        assertEquals("已取消", state(list(user.open(R.id.myCert, 3))));
    }

    @Test
    public void eachStatusShowsItsActionsAndTheyOpenTheirPages() {
        String web = host.server.url() + "/index.php";
        // The tab index equals the status code here. shownActions must return the status itself,
        // and the row's state label must equal that tab's title.
        for (int status = 0; status <= 8; status++) {
            host.server.setCertStatus(1, status);
            Activity screen = user.open(R.id.myCert, status);
            assertEquals(status, shownActions(list(screen)));
            assertEquals(tab(screen, status, R.id.textTitle), state(list(screen)));
            // Only statuses 0, 1 and 2 have their action targets checked; the other statuses are
            // checked only for their actions and label.
            switch (status) {
                case 0:
                    row(list(screen), 0, R.id.textPay).performClick();
                    assertEquals(web + "/cert_pay/1", webPage(user.main));
                    row(list(screen), 0, R.id.textDetail1).performClick();
                    assertEquals(web + "/cert_ec_manage/info/1", webPage(user.main));
                    item((RecyclerView) row(list(screen), 0, R.id.recyclerView), 0).performClick();
                    assertEquals(EvidenceWebDetailTextActivity.class, Host.next(user.main).getClass());
                    break;
                case 1:
                    row(list(screen), 0, R.id.textRefund3).performClick();
                    assertEquals(web + "/cert_ec_manage/cancel_notarization/1", webPage(user.main));
                    break;
                case 2:
                    row(list(screen), 0, R.id.textCert).performClick();
                    // Starting the preview is posted, unlike the pay and detail taps above, which
                    // start their page at once, so the test waits for the start before reading it.
                    Host.waitUntil(() -> shadowOf(user.main).peekNextStartedActivity() != null);
                    Activity preview = Host.next(user.main);
                    assertEquals(EMyCertPreviewActivity.class, preview.getClass());
                    assertEquals(web + "/cert_preview/1", shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl());
                    break;
            }
            // Each status gets a fresh screen; finishing this one keeps the next open from reusing
            // it.
            screen.finish();
        }
    }

    @Test
    public void loadingMoreKeepsTheRowsShown() {
        // Worked count: application 1 exists from setUp. Each pass sets the newest id to status 3
        // and then applies again, so ids 2 to 11 are created; setting id 11 afterwards leaves
        // eleven status-3 applications.
        for (int id = 1; id <= 10; id++) {
            host.server.setCertStatus(id, 3);
            user.certApply();
        }
        host.server.setCertStatus(11, 3);
        Activity screen = user.open(R.id.myCert, 3);
        RecyclerView list = list(screen);
        // Eleven rows exist but only ten arrive on the first load.
        assertEquals(10, list.getAdapter().getItemCount()); // a page of ten
        item(list, 9); // scrolled to the last row
        ViewGroup layout = page(screen, R.id.refreshLayout);
        // The footer is taken as the refresh layout's last child; its text is what tells the test
        // the second page has been handled.
        TextView footer = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        // A negative distance pulls upward, which asks for the next page; a positive one
        // refreshes.
        pull(layout, -400);
        Host.waitUntil(() -> footer.getText().toString().equals("No more data")); // page 2 arrived with the last row
        // Loading the second page must not hide the list while it appends the eleventh row.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
