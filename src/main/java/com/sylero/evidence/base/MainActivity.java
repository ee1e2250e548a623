package com.sylero.evidence.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylero.evidence.R;

/**
 * The four-tab main screen: 0 home, 1 evidence list, 2 pending notarisation (with a count badge),
 * 3 personal centre. The int extra "id" picks the tab, also when the screen is re-entered.
 */
public class MainActivity extends EBaseActivity {
    private TabLayout mTabLayout;
    private Fragment[] mFragments;
    private int current = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fragments kept by the FragmentManager across a re-creation are reused, not added twice.
        mFragments = DataGenerator.getFragments("MainActivity");
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < mFragments.length; i++) {
            Fragment kept = fm.findFragmentByTag("tab" + i);
            if (kept != null) mFragments[i] = kept;
        }
        mTabLayout = findViewById(R.id.main_tab);
        for (int i = 0; i < DataGenerator.mTabTitle.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(DataGenerator.getTabView(this, i)), false);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        selectTab(getIntent());
        // Version, config and upload-right (ACL) check for the signed-in user.
        checkConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTabState();
    }

    private void selectTab(Intent intent) {
        int id = intent.getIntExtra("id", 0);
        if (id < 0 || id >= mFragments.length) id = 0;
        TabLayout.Tab tab = mTabLayout.getTabAt(id);
        if (tab.isSelected()) {
            showTab(id);
        } else {
            tab.select();
        }
    }

    /**
     * The shown fragment is attached and the others detached, so each tab runs its own onResume
     * (data reload, status bar colour) when it is shown.
     */
    private void showTab(int position) {
        if (position != current) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < mFragments.length; i++) {
                if (i != position && mFragments[i].isAdded() && !mFragments[i].isDetached()) {
                    ft.detach(mFragments[i]);
                }
            }
            Fragment fragment = mFragments[position];
            if (fragment.isAdded() || fragment.isDetached()) {
                ft.attach(fragment);
            } else {
                ft.add(R.id.main_container, fragment, "tab" + position);
            }
            ft.commitNow();
            current = position;
        }
        setTabIcons();
    }

    private void setTabIcons() {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View view = mTabLayout.getTabAt(i).getCustomView();
            ImageView image = view.findViewById(R.id.tab_content_image);
            image.setImageResource(i == current ? DataGenerator.mTabResPressed[i] : DataGenerator.mTabRes[i]);
        }
    }

    /**
     * Rebuilds the pending tab's view, so its badge shows the current Constant.getNotarySize().
     */
    public void updateTabState() {
        TabLayout.Tab tab = mTabLayout.getTabAt(2);
        View old = tab.getCustomView();
        // The tab keeps a replaced custom view as a child: take it out first.
        if (old != null && old.getParent() != null) ((ViewGroup) old.getParent()).removeView(old);
        tab.setCustomView(DataGenerator.getTabView(this, 2));
        setTabIcons();
    }
}
