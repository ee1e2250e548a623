/*
 * Shows the user's certificate applications as tabs, with one list page per category the server
 * returns. initView sets up the toolbar and tab strip, requests the category heads from
 * /certHeadList, and calls setupView, which attaches the pager adapter and keeps tabs and pages in
 * step. When the heads arrive, one EMyCertListFragment is created per head with that head's id,
 * the adapter is notified, and a tab with a title and a count badge is added for each head. The
 * list fragments call refreshTablayout after reloading; it fetches the heads again and rewrites
 * only the counts.
 */
package com.sylero.evidence.homepage.activity.mycert;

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

public class EMyCertActivity extends EBaseActivity {
    /**
     * Category heads from the server, each a map read for "id", "name" and "count". It stays null
     * until the first response, and getCount treats that as zero pages.
     */
    private List<HashMap> listHead;
    private MyCertPagerAdapter mPagerAdapter;
    private TabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    /**
     * Pages in the same order as listHead, so index i of one list belongs to index i of the other.
     */
    private List<Fragment> listFragment=new ArrayList<Fragment>();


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
        SimpleToolbar toolbar = findViewById(R.id.simpleToolbar);
        toolbar.setMainTitle("我的证明");
        toolbar.setmCheckboxVisibility(View.GONE);
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewPager = findViewById(R.id.viewpager);
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        // Fixed mode gives every tab an equal share of the width instead of a scrollable strip.
        mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The head list request sends no parameters.
        HashMap map=new HashMap();
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/certHeadList", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                JSONArray jsonArray= result.getJSONArray("list");
                // Serializing the array and parsing it again turns each element into a plain
                // HashMap.
                listHead=JSONArray.parseArray(jsonArray.toJSONString(),HashMap.class);
                for(int i=0;i<listHead.size();i++){
                    EMyCertListFragment fragment = new EMyCertListFragment();
                    // The head id becomes the fragment's status filter. It must be set before the
                    // fragment builds its view, because the fragment's first request reads it.
                    int id= (int) listHead.get(i).get("id");
                    fragment.setSceneId(id);
                    listFragment.add(fragment);
                }
                //界面的更新
                mPagerAdapter.notifyDataSetChanged();
                // The tabs are built here with a custom layout rather than taken from the adapter,
                // so the strip shows this view and not getPageTitle.
                for(int i=0;i<listHead.size();i++){
                    TabLayout.Tab tabItem = mSlidingTabLayout.newTab();
                    View customView = View.inflate(EMyCertActivity.this, R.layout.tab_item_notarized_manage, null);
                    TextView textTitle= customView.findViewById(R.id.textTitle);
                    TextView textCount= customView.findViewById(R.id.textCount);
                    HashMap hashMap=listHead.get(i);
                    String name = (String) hashMap.get("name");
                    int count = (int) hashMap.get("count");
                    textTitle.setText(name);
                    textCount.setText(String.valueOf(count));
                    // A count of 0 or below hides the badge instead of showing "0".
                    if (count>0){
                        textCount.setVisibility(View.VISIBLE);
                    }else{
                        textCount.setVisibility(View.GONE);
                    }
                    tabItem.setCustomView(customView);
                    mSlidingTabLayout.addTab(tabItem);
                }
            }
        });

        // setupView assigns mPagerAdapter, which the response callback above uses, so it has to
        // run in this method before any response is handled.
        setupView();
    }

    /**
     * Called by the list fragments after a pull-to-refresh or a cancellation. It matches tabs to
     * heads by index, so the new response is expected to list the same heads in the same order as
     * the first one. Titles and fragments are left as they were, and only the badges change.
     */
    public void refreshTablayout(){
        HashMap map=new HashMap();
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/certHeadList", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                JSONArray jsonArray= result.getJSONArray("list");
                // Replacing listHead also changes what the adapter's getCount and getPageTitle
                // report.
                listHead= JSONArray.parseArray(jsonArray.toJSONString(),HashMap.class);
                for(int i=0;i<listHead.size();i++){
                    TabLayout.Tab tab = mSlidingTabLayout.getTabAt(i);
                    View customView = tab.getCustomView();
                    TextView textTitle= customView.findViewById(R.id.textTitle);
                    TextView textCount= customView.findViewById(R.id.textCount);
                    HashMap hashMap=listHead.get(i);
                    int count = (int) hashMap.get("count");
                    textCount.setText(String.valueOf(count));
                    if (count>0){
                        textCount.setVisibility(View.VISIBLE);
                    }else{
                        textCount.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Initializes the ViewPager
     */
    private void setupView() {
        mPagerAdapter = new MyCertPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mSlidingTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.tab_strip));
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps drive the pager, and the page listener below drives the strip, so a
                // swipe and a tap end in the same state.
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
                // Moves the indicator onto the swiped page with no offset and updates which tab
                // text is marked selected.
                mSlidingTabLayout.setScrollPosition(position, 0f, true);
                setSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Recolours every tab title: the one at currentItem gets the burgundy colour and all others
     * get the normal colour. Tabs that have not been added yet come back null and are skipped.
     */
    private void setSelectedItem(int currentItem) {
        for (int i=0;i<listHead.size();i++){
            TabLayout.Tab tab = mSlidingTabLayout.getTabAt(i);
            if (tab==null)
                continue;
            View customView = tab.getCustomView();
            TextView textTitle= customView.findViewById(R.id.textTitle);
            TextView textCount= customView.findViewById(R.id.textCount);
            if (i==currentItem){
                textTitle.setTextColor(ContextCompat.getColor(EMyCertActivity.this,R.color.burgundy));
            }else{
                textTitle.setTextColor(ContextCompat.getColor(EMyCertActivity.this,R.color.normal));
            }
        }

    }


    class MyCertPagerAdapter extends FragmentPagerAdapter{
        public MyCertPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Before the heads arrive, the pager has no pages.
            if (listHead==null){
                return 0;
            }
            return listHead.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The position must be below listHead.size(), which getCount sets as the bound for
            // pager calls.
            return (String) listHead.get(position).get("name");
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in initView rather than a new one, so each page keeps the
            // head id it was given.
            return listFragment.get(position);
        }
    }

}
