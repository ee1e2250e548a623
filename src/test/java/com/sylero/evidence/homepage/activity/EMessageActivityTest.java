/*
 * Exercises the message list reached from home's message icon. Messages added on the host's server
 * for the signed-up user are fetched into the local Evidence_Msg table and the RecyclerView,
 * opening one marks its row seen, and single and bulk deletes remove rows from both the list and
 * the table. The second test checks that a later visit adds only the newer message and leaves the
 * first stored once. home() must come before messages(), because messages() clicks on the activity
 * home() returns and stores the list activity in screen for the tests' later clicks.
 */
package com.sylero.evidence.homepage.activity;

import static com.sylero.evidence.homepage.Applicant.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.database.EDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EMessageActivityTest {
    private Host host;
    /**
     * This is the account id the server returned at sign-up, and messages are added under it.
     */
    private int userId;
    /**
     * messages() sets this field, and every assertion after it acts on this list screen.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        userId = host.signUp("13800000012", "secret123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The condition is appended after "where" as raw SQL. For example, rows("1") counts every row,
     * and rows("issee = 0") counts the unread ones.
     */
    private static int rows(String where) {
        return EDatabaseHelper.getInstance().selectDataCount("select * from Evidence_Msg where " + where);
    }

    /** Home's message icon; the list once its messages arrived. */
    private RecyclerView messages(Activity main) {
        Host.click(main, R.id.img_message);
        screen = Host.next(main);
        RecyclerView list = screen.findViewById(R.id.message_rv);
        // Waits until the adapter is set, because reading item counts before that would hit a null
        // adapter.
        Host.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Home once its red dot showed. */
    private Activity home() {
        Activity main = host.launch();
        drainStarted(main);
        Host.waitUntil(() -> main.findViewById(R.id.img_message_point).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void messagesAreFetchedReadAndDeleted() {
        host.server.addMessage(userId, "您的公证已受理");
        host.server.addMessage(userId, "您的证明已出具");
        RecyclerView list = messages(home());
        assertEquals(2, list.getAdapter().getItemCount());
        // Both messages arrive unread, with issee 0, until one is opened.
        assertEquals(2, rows("issee = 0"));
        assertEquals("您的公证已受理", ((TextView) row(list, 0, R.id.message_content_tv)).getText().toString());

        row(list, 0, R.id.message_ll).performClick();
        // The list starts the item screen for a result. Starting that intent by hand and feeding
        // its result code back replays the round trip.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity item = Host.start(request);
        assertEquals("您的公证已受理", ((TextView) item.findViewById(R.id.message_item_tv)).getText().toString());
        // Opening the first message sets issee to 1 for msgid '1' alone.
        assertEquals(1, rows("msgid = '1' and issee = 1"));
        Host.click(item, R.id.txt_left_title);
        shadowOf(screen).receiveResult(request, shadowOf(item).getResultCode(), null);

        // Row 1's delete button drops the second message from both the list and the table at once,
        // without a dialog.
        row(list, 1, R.id.message_btn).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, rows("msgid = '2'"));

        // The top-right action deletes everything once the dialog's positive button is pressed.
        // The empty view then shows, and a second tap with nothing left only raises a toast.
        Host.click(screen, R.id.txt_right_ll);
        positive();
        assertEquals(0, rows("1"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_ll).getVisibility());
        Host.click(screen, R.id.txt_right_ll);
        assertEquals("没有可删除消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyMessagesNewerThanTheStoredNewestAreFetched() {
        host.server.addMessage(userId, "第一条");
        assertEquals(1, messages(home()).getAdapter().getItemCount());
        // Finishing the list lets the next home() and messages() pair open a fresh screen.
        screen.finish();

        host.server.addMessage(userId, "第二条");
        assertEquals(2, messages(home()).getAdapter().getItemCount());
        // msgid '1' still has exactly one row, so the second fetch did not store the first message
        // again.
        assertEquals(1, rows("msgid = '1'"));
    }
}
