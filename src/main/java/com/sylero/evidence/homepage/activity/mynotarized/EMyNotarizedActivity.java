/*
 * Builds a tabbed screen of notarization lists whose tabs come from the server. initView posts an
 * empty request to "/headList"; each entry in the returned "list" yields one
 * EMyNotarizedListFragment keyed by its "id" and one custom tab showing its "name" and a "count"
 * badge. listHead, listFragment and the tabs all share the same index order, and the pager adapter
 * reads listHead for its size. Tab taps drive the ViewPager and page swipes select the tab, while
 * setSelectedItem recolours the titles. refreshTablayout re-fetches the list only to update the
 * badges.
 */
package com.sylero.evidence.homepage.activity.mynotarized;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.SimpleToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EMyNotarizedActivity extends EBaseActivity {

    /**
     * Filled once in the first "/headList" callback; index i is the page for listHead entry i.
     */
    private List<Fragment> listFragment = new ArrayList<>();
    /**
     * Stays null until the first response arrives, which keeps the pager at zero pages until then.
     */
    private List<HashMap> listHead;

    private ViewPager mViewPager;
    private TabLayout mSlidingTabLayout;
    private MyNotarizedPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notarized);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        OtherUtils.setStatusBar(this, true, R.color.color_fffd);

        SimpleToolbar toolbarView = findViewById(R.id.simpleToolbar);
        toolbarView.setMainTitle("我的公证");
        toolbarView.setmCheckboxVisibility(View.GONE);
        toolbarView.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager = findViewById(R.id.viewpager);
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);

        HashMap<String, Object> map = new HashMap<>();
        // mPagerAdapter is created in setupView, which runs right after this request is posted;
        // the callback's notifyDataSetChanged relies on it being set by then.
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead()+"/headList", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                JSONArray listArray = result.getJSONArray("list");
                listHead = JSONArray.parseArray(listArray.toJSONString(), HashMap.class);
                for (int i = 0; i < listHead.size(); i++) {
                    EMyNotarizedListFragment fragment = new EMyNotarizedListFragment();
                    HashMap hashMap = listHead.get(i);
                    // The cast assumes fastjson parsed "id" and "count" as Integer; another
                    // numeric type or a missing key throws.
                    int sceneId = (int) hashMap.get("id");
                    fragment.setSceneId(sceneId);
                    listFragment.add(fragment);
                }
                // Fragments are added and the pager notified before any tab exists, so the tab
                // loop below adds tabs for pages that already exist.
                mPagerAdapter.notifyDataSetChanged();

                for (int i = 0; i < listHead.size(); i++) {
                    // Tabs are built by hand instead of being linked to the pager; the first tab
                    // added to an empty TabLayout becomes selected, which runs the selection
                    // listener from setupView.
                    TabLayout.Tab newTab = mSlidingTabLayout.newTab();
                    View tabView = View.inflate(EMyNotarizedActivity.this, R.layout.tab_item_notarized_manage, null);
                    TextView textTitle = tabView.findViewById(R.id.textTitle);
                    TextView textCount = tabView.findViewById(R.id.textCount);
                    HashMap hashMap = listHead.get(i);
                    String title = (String) hashMap.get("name");
                    int count = (int) hashMap.get("count");

                    textTitle.setText(title);
                    textCount.setText(String.valueOf(count));
                    // A zero count hides the badge with GONE, so it takes no space in the tab.
                    if(count>0)
                        textCount.setVisibility(View.VISIBLE);
                    else
                        textCount.setVisibility(View.GONE);

                    newTab.setCustomView(tabView);
                    mSlidingTabLayout.addTab(newTab);
                }
            }
        });

        setupView();
    }

    /**
     * Updates only the count badges and never the titles or the number of tabs.
     */
    public void refreshTablayout() {

        HashMap<String, Object> map = new HashMap<>();
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead()+"/headList", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                JSONArray listArray = result.getJSONArray("list");
                listHead = JSONArray.parseArray(listArray.toJSONString(), HashMap.class);
                // Matches tabs by index, so the new list must have the same order and no more
                // entries than the tabs built in initView.
                for (int i = 0; i < listHead.size(); i++) {
                    TabLayout.Tab tabAt = mSlidingTabLayout.getTabAt(i);
                    View tabView = tabAt.getCustomView();
                    TextView textTitle = tabView.findViewById(R.id.textTitle);
                    TextView textCount = tabView.findViewById(R.id.textCount);
                    HashMap hashMap = listHead.get(i);
                    int count = (int) hashMap.get("count");

                    textCount.setText(String.valueOf(count));
                    if(count>0)
                        textCount.setVisibility(View.VISIBLE);
                    else
                        textCount.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * Colours the title at position burgundy and every other title normal; the count badges keep
     * their look.
     */
    private void setSelectedItem(int position) {
        // Loops over listHead rather than the tab count, so it relies on the list and tabs having
        // been built from the same response.
        for (int i = 0; i < listHead.size(); i++) {
            TabLayout.Tab tabAt = mSlidingTabLayout.getTabAt(i);
            if(tabAt != null) {
                View tabView = tabAt.getCustomView();
                TextView textTitle = tabView.findViewById(R.id.textTitle);
                TextView textCount = tabView.findViewById(R.id.textCount);
                if (i == position) {
                    textTitle.setTextColor(ContextCompat.getColor(this, R.color.burgundy));
                } else {
                    textTitle.setTextColor(ContextCompat.getColor(this, R.color.normal));
                }
            }
        }
    }

    /**
     * Wires the pager and tabs in both directions. This doesn't loop: selecting the tab that is
     * already selected fires onTabReselected, which does nothing here, and setCurrentItem on the
     * current page fires no onPageSelected.
     */
    private void setupView() {
        mPagerAdapter = new MyNotarizedPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mSlidingTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.tab_strip));
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                setSelectedItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSlidingTabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    class MyNotarizedPagerAdapter extends FragmentPagerAdapter {

        public MyNotarizedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return listHead==null?0:listHead.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Uses the same index as listHead, since both lists are filled in one loop in the same
            // order.
            return listFragment.get(position);
        }
    }
}
