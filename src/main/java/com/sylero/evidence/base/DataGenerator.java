package com.sylero.evidence.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.homepage.fragment.EvidenceListFragment;
import com.sylero.evidence.homepage.fragment.HomepageFragment;
import com.sylero.evidence.homepage.fragment.PersonalFragment;
import com.sylero.evidence.homepage.fragment.StayEvidenceFragment;

/**
 * The icon, title and fragment arrays are index-aligned: 0 home, 1 list, 2 pending, 3 personal.
 */
public class DataGenerator {

    public static final int[] mTabRes = {
            R.drawable.tab_selector_homepage,
            R.drawable.tab_selector_list,
            R.drawable.tab_selector_notarized,
            R.drawable.tab_selector_personal
    };
    public static final int[] mTabResPressed = {
            R.drawable.clicked_homepage,
            R.drawable.clicked_list,
            R.drawable.clicked_notarized,
            R.drawable.clicked_personal
    };
    public static final String[] mTabTitle = {"主页", "证据列表", "待公证", "个人中心"};

    /**
     * The order must match mTabRes and mTabTitle, because tabs and pages are paired by index.
     */
    public static Fragment[] getFragments(final String tag) {
        Fragment[] fragments = new Fragment[4];
        fragments[0] = HomepageFragment.newInstance(tag);
        fragments[1] = EvidenceListFragment.newInstance(tag);
        fragments[2] = StayEvidenceFragment.newInstance(tag);
        fragments[3] = PersonalFragment.newInstance(tag);
        return fragments;
    }

    @SuppressLint("ResourceAsColor")
    public static View getTabView(final Context context, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_tab_content, null);
        ImageView tabImage = view.findViewById(R.id.tab_content_image);
        tabImage.setImageResource(mTabRes[position]);
        TextView tabText = view.findViewById(R.id.tab_content_text);
        TextView tabPoint = view.findViewById(R.id.tab_content_point);

        // Only the pending tab (index 2) shows a count badge, and it is hidden when the count is
        // 0.
        if (position == 2) {
            int NotaryCount = Constant.getNotarySize();
            if (NotaryCount != 0) {
                tabPoint.setVisibility(View.VISIBLE);
                // The count is appended to "" so that setText gets a String, not an int resource
                // id.
                tabPoint.setText(NotaryCount + "");
            } else {
                tabPoint.setVisibility(View.GONE);
            }
        } else {
            tabPoint.setVisibility(View.GONE);
        }
        tabText.setText(mTabTitle[position]);
        return view;
    }

}
