/*
 * Lists the current user's evidence rows with isSelected = 1, drawn from every table in
 * Constant.listTable, and lets the user submit the rows in the cart. initEvidenceData builds
 * beanLists with one inner list per table, then either shows the empty layout or passes the lists
 * to StayEvidenceAdapter. The submit button collects the ids with isAddCart > 0 into listAdd and
 * calls setFingerPrint. After that, fingerSuccess or a successful lock-screen result posts listAdd
 * to /apply. Adapter callbacks reload the data after a delete, or open a detail page whose result
 * can trigger another reload.
 */
package com.sylero.evidence.homepage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseFragment;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.evidencelist.activity.EvidenceWebDetailTextActivity;
import com.sylero.evidence.homepage.activity.EWebNativeActivity;
import com.sylero.evidence.homepage.adapter.StayEvidenceAdapter;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.RecyclerViewUtils;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.SimpleToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as both the adapter's detail listener and the getfingerSuccess callback passed
 * to setFingerPrint.
 */
public class StayEvidenceFragment extends EBaseFragment implements StayEvidenceAdapter.setOnClickDetail, EBaseFragment.getfingerSuccess {

    /**
     * Root view, inflated once and kept for the fragment's lifetime.
     */
    private View view;
    private RecyclerView evidence_rv;
    private LinearLayout empty_ll;
    private SimpleToolbar mSimpleToolbar;
    private StayEvidenceAdapter adapter;
    /**
     * One inner list per entry of Constant.listTable, in the same order. It is the same instance
     * that is handed to the adapter, and it is cleared and refilled on every reload rather than
     * replaced.
     */
    private List<List<EvidenceBean>> beanLists = new ArrayList<>();
    private TextView supplyForNotarized;
    /**
     * Evidence ids chosen by the last submit attempt. fingerSuccess and the LOCK_REQUEST_CODE
     * result read this list later, so it must be filled before either of them runs.
     */
    private ArrayList<String> listAdd;

    public static StayEvidenceFragment newInstance(String params) {
        StayEvidenceFragment fragment = new StayEvidenceFragment();
        Bundle args = new Bundle();
        args.putString("from", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only once, but the data is reloaded on every onCreateView so that
        // the list reflects the current database.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_layout_notarized, null);
            initView(view);
        }
        initEvidenceData();
        return view;
    }

    private void setTitle() {
        mSimpleToolbar.initState();
        mSimpleToolbar.setMainTitleVisibility(View.VISIBLE);
        mSimpleToolbar.setMainTitle("待公证列表");
        mSimpleToolbar.setmTxtLeftTitleVisibility(View.GONE);
        mSimpleToolbar.setRightTitleVisibility(View.GONE);
        mSimpleToolbar.setmCheckboxVisibility(View.GONE);
    }

    /**
     * 获取数据
     */
    private void initEvidenceData() {
        beanLists.clear();
        int count = 0;
        for (int i = 0; i < Constant.listTable.length; i++) {
            // For a table named T and user 42, this gives select * from T where userId = '42' and
            // isSelected = '1'.
            String sqlName = String.format("select * from %s where userId = '%d' and isSelected = '%s'", Constant.listTable[i], Constant.getUserid(), "1");
            beanLists.add(EDatabaseHelper.getInstance().selectBean(sqlName));
            // get(i) is the list just added, because the outer list was cleared before the loop.
            count += beanLists.get(i).size();
        }
        // The outer list always holds one entry per table, so the rows are counted.
        if (beanLists == null || count == 0) {
            evidence_rv.setVisibility(View.GONE);
            empty_ll.setVisibility(View.VISIBLE);
        } else {
            evidence_rv.setVisibility(View.VISIBLE);
            empty_ll.setVisibility(View.GONE);
            // The adapter is created on the first non-empty load; later loads only notify it. If
            // the first load is empty, the adapter stays null until rows appear.
            if (adapter == null) {
                adapter = new StayEvidenceAdapter(getContext(), beanLists);
                evidence_rv.setAdapter(adapter);
                adapter.setOnClickDetail(this);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(View view) {
        evidence_rv = view.findViewById(R.id.evidence_rv);
        empty_ll = view.findViewById(R.id.empty_ll);
        // Gives the RecyclerView a linear layout manager; without one, it does not lay out any
        // rows.
        RecyclerViewUtils.getInstance().setLinearManager(evidence_rv, getContext());

        mSimpleToolbar = view.findViewById(R.id.simple_toolbar);
        supplyForNotarized = view.findViewById(R.id.supplyForNotarized);
        supplyForNotarized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSupplyForNotarized();
            }
        });
        setTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        OtherUtils.setStatusBar(getActivity(), true, R.color.color_fffd);
    }

    /**
     * 补交公证
     */
    private void onSupplyForNotarized() {
        // A new list is made on each attempt, so ids from an earlier attempt are not sent again.
        // Rows from all tables are checked; for example, two rows with isAddCart 1 and 0 give one
        // id.
        listAdd = new ArrayList<>();
        for (int i = 0; i < beanLists.size(); i++) {
            List<EvidenceBean> list = beanLists.get(i);
            for (int j = 0; j < list.size(); j++) {
                String evidenceId = list.get(j).getEvidenceId();
                if (list.get(j).getIsAddCart() > 0) {
                    listAdd.add(evidenceId);
                }
            }
        }
        // With nothing in the cart, a toast is shown and no confirmation is requested.
        if (listAdd.size() == 0) {
            Toast.makeText(getContext(), "至少选中一条证据", Toast.LENGTH_SHORT).show();
            return;
        }
        // Confirmation finishes asynchronously, so the request is sent from fingerSuccess or
        // onActivityResult, not here.
        setFingerPrint(this);
    }

    @Override
    public void fingerSuccess() {
        postApply(listAdd);
    }

    /**
     * 补交证据申请码
     *
     * @param list
     */
    private void postApply(final ArrayList<String> list) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("items", list);
        // Sends the ids under "items"; the response's "url" field is the page to open.
        EOkHttpHelper.getInstance().signPost(Constant.httpHead() + "/apply", hashMap, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject jsonObject) {
                final String externalURL = jsonObject.getString("url");
                // If the response has a "type" key, its "msg" is shown first and the page opens
                // only when the positive button is pressed, without the id list. Otherwise the
                // page opens at once with the ids in the "list" extra.
                if (jsonObject.containsKey("type")) {
                    final String msg = jsonObject.getString("msg");
                    new MaterialDialog.Builder(getActivity())
                            .content(msg)
                            .positiveText("前往")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(getActivity(), EWebNativeActivity.class);
                                    intent.putExtra("url", externalURL);
                                    startActivity(intent);
                                }
                            })
                            .show();
                } else {
                    Intent intent = new Intent(getActivity(), EWebNativeActivity.class);
                    intent.putExtra("url", externalURL);
                    intent.putStringArrayListExtra("list", list);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three request codes: lock-screen confirmation, return from security settings,
        // and return from the detail page.
        switch (requestCode) {
            case Constant.LOCK_REQUEST_CODE:
                // A confirmed device unlock submits listAdd, just as fingerSuccess does.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getContext(), getResources().getString(R.string.UnlockSuccess), Toast.LENGTH_SHORT).show();
                    //解锁成功，快速签名
                    postApply(listAdd);
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.UnlockFailed), Toast.LENGTH_SHORT).show();
                }
                break;
            case Constant.SECURITY_SETTING_REQUEST_CODE:
                // After returning from security settings, authenticateApp runs only if the device
                // now has a secure lock; otherwise only a toast is shown.
                if (OtherUtils.isDeviceSecure()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.device_is_secure), Toast.LENGTH_SHORT).show();
                    authenticateApp();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.security_device_cancelled), Toast.LENGTH_SHORT).show();
                }
                break;
            case Constant.EVIDENCE_DETAIL_REQUEST:
                // The list reloads only when the detail page returns EVIDENCE_DETAIL_RESULT; other
                // results leave it unchanged.
                if (resultCode == Constant.EVIDENCE_DETAIL_RESULT) {
                    initEvidenceData();
                }
                break;
        }
    }

    @Override
    public void onClickDetail(EvidenceBean bean, View view) {
        // The adapter reports which child view was tapped and for which bean.
        switch (view.getId()) {
            case R.id.btnDelete:
                // A delete reloads the lists from the database and asks MainActivity to refresh
                // its tabs. getActivity() returns null once the fragment is detached, which is why
                // it is checked.
                initEvidenceData();
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.updateTabState();
                }
                break;
            case R.id.linearLayoutRight:
                // Started for a result so that the EVIDENCE_DETAIL_REQUEST branch above can reload
                // the list when the page closes.
                Intent intent = new Intent(getContext(), EvidenceWebDetailTextActivity.class);
                intent.putExtra(Constant.EVIDENCE_DETAIL_BEAN, bean);
                startActivityForResult(intent, Constant.EVIDENCE_DETAIL_REQUEST);
                break;
            default:
                break;
        }
    }
}
