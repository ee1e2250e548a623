package com.sylero.evidence.evidencelist;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.base.MainActivity;

import org.robolectric.shadows.ShadowDialog;

/** What the user does on the evidence screens: pick a tab, a list row, answer a dialog. */
public class Screens {

    /** The main screen of the signed-up user, on that tab. */
    public static MainActivity tab(Host host, int index) {
        MainActivity main = (MainActivity) host.launch();
        select(main, index);
        return main;
    }

    public static void select(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(index).select();
        idle();
    }

    /** The view of the list's row at that position, laid out as the screen shows it. */
    public static View row(Activity activity, int listId, int position) {
        return row((RecyclerView) activity.findViewById(listId), position);
    }

    public static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Taps the view of that id inside a row. */
    public static void tap(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The dialog shown last. */
    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Answers the dialog shown last with its positive button. */
    public static void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
