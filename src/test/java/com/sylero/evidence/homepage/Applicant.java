package com.sylero.evidence.homepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.evidencelist.Captured;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.robolectric.shadows.ShadowDialog;

/**
 * The user's part before the notarisation and certificate jobs: signed up, on the home tab, a
 * photo on the pending list and applied for.
 */
public class Applicant {
    public final Host host;
    public final Activity main;
    public final int userId;

    public Applicant(Host host, String mobile) {
        this.host = host;
        userId = host.signUp(mobile, "secret123");
        main = host.launch();
        drainStarted(main);
    }

    /** Forgets the screens started so far, so the next one asked for is the next one started. */
    public static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    public static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the refresh layout down (dy > 0) or up (dy < 0) and lets go, as a finger would. */
    public static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row at that position (the list laid out first, tall enough for all its rows). */
    public static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of that id in the list's row at that position. */
    public static View row(RecyclerView list, int position, int id) {
        return item(list, position).findViewById(id);
    }

    /** Starts the web screen the activity started last and returns the page it loads. */
    public static String webPage(Activity from) {
        Activity web = Host.next(from);
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Home → 我的公证 or 我的证明, on the tab of that status, once its list arrived. */
    public Activity open(int button, int tab) {
        Host.click(main, button);
        Activity screen = Host.next(main);
        TabLayout tabs = screen.findViewById(R.id.sliding_tabs);
        Host.waitUntil(() -> tabs.getTabCount() > 0);
        tabs.getTabAt(tab).select();
        Host.waitUntil(() -> list(screen).getAdapter().getItemCount() > 0 || list(screen).getVisibility() != View.VISIBLE);
        return screen;
    }

    /** The view of that id on the tab page shown. */
    public static <T extends View> T page(Activity screen, int id) {
        int page = ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem();
        return ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView().findViewById(id);
    }

    public static RecyclerView list(Activity screen) {
        return page(screen, R.id.recyclerView);
    }

    /** The tab's title or count, "" when hidden. */
    public static String tab(Activity screen, int i, int id) {
        View tab = ((TabLayout) screen.findViewById(R.id.sliding_tabs)).getTabAt(i).getCustomView();
        TextView text = tab.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** The number of the first row's bottomView that shows. */
    public static int shownActions(RecyclerView list) {
        for (int i = 0; i < 10; i++) {
            int id = list.getResources().getIdentifier("bottomView" + i, "id", list.getContext().getPackageName());
            if (row(list, 0, id).getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }

    public static String state(RecyclerView list) {
        return ((TextView) row(list, 0, R.id.textState)).getText().toString();
    }

    /** The page calls the app's JavaScript bridge ("android"), as its script would. */
    public static void js(WebView view, String method, String argument) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("android");
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, argument);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera app answers the capture request the activity started last with a picture. */
    public static void takePicture(Activity activity) throws IOException {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = output.getScheme().equals("file") ? new FileOutputStream(output.getPath())
                : activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo captured before (file, backend record, row) and put on the pending list by the user. */
    public String pendingPhoto() {
        String ecCode = Captured.put(host, Captured.PHOTO, new byte[]{1, 2, 3}, 1_000_000L);
        EDatabaseHelper.getInstance().updateData("update Evidence_Photo set isselected = 1 where evidenceid = '" + ecCode + "'");
        return ecCode;
    }

    public void tab(int position) {
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Applies for notarisation of the pending photo from tab 2 (its group put in the cart once),
     * back to home; returns the pay page's start.
     */
    public Intent apply() {
        tab(2);
        RecyclerView pendingList = main.findViewById(R.id.evidence_rv);
        View group = row(pendingList, 3, R.id.evidence_item_ll); // the photo group
        if (EDatabaseHelper.getInstance().selectDataCount("select * from Evidence_Photo where isaddcart = 1") == 0) {
            group.performClick();
        }
        drainStarted(main);
        Host.click(main, R.id.supplyForNotarized);
        Host.confirmCredential(main);
        Host.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        drainStarted(main);
        tab(0);
        return page;
    }

    /** Applies for a certificate of the photo from its detail screen (evidence tab → photos → the row), back to home. */
    public void certApply() {
        tab(1);
        row((RecyclerView) main.findViewById(R.id.recyclerView), 3, R.id.linearLayout).performClick();
        Activity list = Host.next(main);
        row((RecyclerView) list.findViewById(R.id.evidence_list_Rv), 0, R.id.items).performClick();
        Activity detail = Host.next(list);
        Host.click(detail, R.id.applyfornotarized);
        Host.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        drainStarted(main);
        tab(0);
    }
}
