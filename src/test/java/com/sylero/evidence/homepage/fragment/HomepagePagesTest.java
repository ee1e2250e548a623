/*
 * Robolectric tests drive the home tab of a freshly registered user against the Host's local
 * server and check which pages its buttons and its embedded help WebView open. Every test builds
 * its own Host and Applicant in setUp and stops the host afterwards. Each expected page is the
 * server URL, then "/index.php", then a path. The webEvidence helper taps the web-evidence button,
 * answers its tip and returns whether the tip appeared. The last test uses that result to check
 * that ticking "don't ask again" suppresses the tip.
 */
package com.sylero.evidence.homepage.fragment;

import static com.sylero.evidence.homepage.Applicant.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.homepage.Applicant;
import com.sylero.evidence.homepage.activity.GuideHomeActivity;
import com.sylero.evidence.homepage.activity.WebNotarizedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home tab's own jobs: data authorisation, the help page, the first-use tips and guide. */
@RunWith(RobolectricTestRunner.class)
public class HomepagePagesTest {
    private Host host;
    private Applicant user;
    private String web;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        user = new Applicant(host, "13800000013");
        // Base of every expected page, built from the server's own URL so it matches the address
        // the server is bound to.
        web = host.server.url() + "/index.php";
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void dataAuthorisationOpensItsPage() {
        Host.click(user.main, R.id.myLaw);
        // The page may be started after the click returns, so this waits; peek leaves the intent
        // queued so webPage can still read it.
        Host.waitUntil(() -> shadowOf(user.main).peekNextStartedActivity() != null);
        assertEquals(web + "/case_accredit/" + user.userId, webPage(user.main));
    }

    @Test
    public void theHelpPageIsTheUsersAndItsGotoWebOpensTheWebScreen() throws Exception {
        WebView help = user.main.findViewById(R.id.webviewHome);
        // The help view already holds this user's help page when the screen opens.
        assertEquals(web + "/homeHelp/" + user.userId, shadowOf(help).getLastLoadedUrl());

        // Calls the page's gotoWeb as the help page's script would; the article is expected in the
        // web screen, not in the help view.
        js(help, "gotoWeb", web + "/article/7");
        assertEquals(web + "/article/7", webPage(user.main));
    }

    @Test
    public void helpLinksOnTheSiteStayOthersGoToTheBrowser() {
        WebView help = user.main.findViewById(R.id.webviewHome);
        // Calling the client directly acts as following a link; a link on the same site is loaded
        // in place and starts nothing.
        shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, web + "/homeHelp/faq");
        assertEquals(web + "/homeHelp/faq", shadowOf(help).getLastLoadedUrl());
        assertNull(shadowOf(user.main).getNextStartedActivity());

        // A link to another host goes to the browser as an ACTION_VIEW intent, and the help view
        // keeps its previous page.
        shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "https://other.example/faq");
        Intent browser = shadowOf(user.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/faq", browser.getDataString());
        assertEquals(web + "/homeHelp/faq", shadowOf(help).getLastLoadedUrl());
    }

    /** Taps 网页取证; answers its tip (ticking "don't ask again" or not) when it shows. */
    private boolean webEvidence(boolean dontAskAgain) {
        // Clears earlier dialogs, so a null below means this tap showed none.
        ShadowDialog.reset();
        Host.click(user.main, R.id.web_notarized);
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (tip == null) return false;
        assertEquals(user.main.getString(R.string.app_delete_tip), tip.getContentView().getText().toString());
        // The box has to be ticked before confirming for the choice to count.
        if (dontAskAgain) tip.findViewById(R.id.md_promptCheckbox).performClick();
        positive();
        return true;
    }

    @Test
    public void theTipShowsUntilDeclinedAndTheGuideOnce() {
        assertTrue(webEvidence(false));
        Intent guide = shadowOf(user.main).getNextStartedActivity();
        assertEquals(GuideHomeActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("GuideFirstType0", guide.getStringExtra("imageName"));
        // The first answered tip is followed by the guide overlay; closing it finishes the
        // overlay.
        Activity overlay = Host.start(guide);
        Host.click(overlay, R.id.img_close);
        assertTrue(overlay.isFinishing());

        // Unticked, the tip returns; this time it is ticked, and the next screen started is the
        // web-evidence screen rather than the guide.
        assertTrue(webEvidence(true));
        assertEquals(WebNotarizedActivity.class.getName(), shadowOf(user.main).getNextStartedActivity().getComponent().getClassName());
        // Once ticked, no tip shows and the tap goes straight to the web-evidence screen.
        assertTrue(!webEvidence(false));
        assertEquals(WebNotarizedActivity.class.getName(), shadowOf(user.main).getNextStartedActivity().getComponent().getClassName());
    }
}
