/*
 * Shows one status's notarization applications as a paged, pull-to-refresh list and turns each
 * row's buttons into actions. initView wires the refresh layout and adapter and sends the first
 * request. refreshData posts to "/appList" and either replaces or extends mlist, which the adapter
 * renders from the same list instance. Row clicks are routed by the clicked view's id. Some
 * actions open a web page built from the row id, some first ask the server for a URL, and the
 * upload action queues files in the shared EUploadManage queue.
 */
package com.sylero.evidence.homepage.activity.mynotarized;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.homepage.activity.EWebNativeActivity;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadListActivity;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadManage;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadModel;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件描述：我的公证列表
 */
public class EMyNotarizedListFragment extends Fragment {

    /**
     * Drives both reload (header) and paging (footer); after a short page the footer is switched
     * to its no-more-data state.
     */
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EMyNotarizedListAdapter adapter;
    /**
     * Rows parsed from the server, each a map with keys such as "id", "apply_no" and "apply_url";
     * the adapter holds this same list, so it is only cleared and appended, never replaced.
     */
    private List<HashMap> mlist = new ArrayList<>();

    /**
     * Sent to the server as "status"; it must be set through setSceneId before the view is
     * created, because initView already sends the first request with it.
     */
    private int sceneId;
    /**
     * Page size, used as the request limit, to derive the next page number and to detect the last
     * page.
     */
    private int limit = 10;

    private LinearLayout empty_ll;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_notarized_list, container, false);
        initView(view);
        return view;
    }

    /**
     * Pull-down reloads from page one, pull-up appends the next page, and the first load is
     * requested here before the adapter is bound to mlist.
     */
    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()).setEnableLastTime(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // The host must be EMyNotarizedActivity or the cast inside throws ClassCastException;
            // the tab counts are refreshed alongside the list.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                //刷新数量
                ((EMyNotarizedActivity) getActivity()).refreshTablayout();
                refreshData(true);
            }
        });
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                refreshData(false);
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        empty_ll = view.findViewById(R.id.empty_ll);
        refreshData(true);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new EMyNotarizedListAdapter(mlist);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new EMyNotarizedListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter passes the clicked child view, so its id selects the action; ids not
                // listed here do nothing.
                int id = view.getId();
                switch (id) {
                    case R.id.textDetail1:
                    case R.id.textDetail2:
                    case R.id.textDetail3:
                    case R.id.textDetail4:
                    case R.id.textDetail5:
                    case R.id.textDetail6:
                    case R.id.textDetail7:
                    case R.id.textDetail8:
                    case R.id.textDetail9:
                    case R.id.textDetail10:
                        onDetail(position);
                        break;
                    case R.id.textCancel1://取消公證
                        onCancel(position);
                        break;
                    case R.id.textAgain: //again apply
                        onAgainApply(position);
                        break;
                    case R.id.textUpload: //上传证据
                        onUpload(position);
                        break;
                    case R.id.textHandle:  //已办理看证书
                        onHandleNotary(position);
                        break;
                    case R.id.textPay:     //去支付
                        onPay(position);
                        break;
                    case R.id.textRefund1:
                    case R.id.textRefund2:
                    case R.id.textRefund3:
                    case R.id.textRefund4:  //退款
                        onRefund(position);
                        break;
                }
            }
        });
    }

    /**
     * Builds the paging request and, on success, merges the returned "list" into mlist, toggles
     * the empty view and updates the footer state.
     */
    private void refreshData(final boolean isRefresh) {
        final HashMap map = new HashMap();
        map.put("status", sceneId);
        map.put("limit", limit);
        int page;
        if (!isRefresh) {
            // Integer division gives the number of full pages already loaded: with 20 rows and
            // limit 10 this is 2, so page 3 is requested, while a refresh always sends page 1.
            page = mlist.size() / limit;
        } else {
            page = 0;
        }
        map.put("page", page + 1);
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/appList", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject jsonObject) {
                // Called on every successful response, including load-more ones, so the header
                // never stays spinning.
                refreshLayout.finishRefresh();
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (isRefresh) {
                    // Clearing only on refresh is what lets a load-more append after the rows
                    // already shown.
                    mlist.clear();
                }
                List listNew = JSONArray.parseArray(jsonArray.toJSONString(), HashMap.class);
                mlist.addAll(listNew);
                // An empty result swaps the list for the empty placeholder; the adapter is
                // notified only when there are rows.
                if (mlist == null || mlist.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    empty_ll.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    empty_ll.setVisibility(View.GONE);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                // A page shorter than limit (say 7 of 10) is taken as the last and stops further
                // load-more. A full page keeps it open, so a total that is an exact multiple of
                // limit costs one more, empty request.
                if (jsonArray.size() < limit) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }

            }

        });

    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Confirms first, then deletes the application by row id. On success it reloads from page one
     * and refreshes the host's tab counts.
     */
    private void onCancel(final int position) {
        new MaterialDialog.Builder(getContext())
                .content("是否取消公证")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        HashMap map = new HashMap();
                        // The parsed "id" must be an Integer or this cast throws
                        // ClassCastException.
                        map.put("id", ((Integer) mlist.get(position).get("id")).intValue());
                        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/delApplication", map, new EOkHttpHelper.OkCallback() {
                            @Override
                            public void onSuccees(JSONObject jsonObject) {
                                Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT).show();
                                refreshData(true);
                                //刷新数量
                                ((EMyNotarizedActivity) getActivity()).refreshTablayout();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Detail, pay and refund all open the same web container, differing only in the path appended
     * to the row id.
     */
    private void onDetail(int position) {
        int id = (int) mlist.get(position).get("id");
        Intent intent = new Intent(getActivity(), EWebNativeActivity.class);
        intent.putExtra("url", Constant.httpWeb() + "/ec_manage/info/" + id);
        startActivity(intent);
    }

    private void onPay(int position) {
        int id = (int) mlist.get(position).get("id");
        Intent intent = new Intent(getActivity(), EWebNativeActivity.class);
        intent.putExtra("url", Constant.httpWeb() + "/pay/" + id);
        startActivity(intent);
    }

    private void onRefund(int position) {
        int id = (int) mlist.get(position).get("id");
        Intent intent = new Intent(getActivity(), EWebNativeActivity.class);
        intent.putExtra("url", Constant.httpWeb() + "/ec_manage/cancel_notarization/" + id);
        startActivity(intent);
    }

    /**
     * Reapplying opens the row's own "apply_url" as sent by the server instead of building a path.
     */
    private void onAgainApply(int position) {
        HashMap hashMap = mlist.get(position);
        int id = (int) hashMap.get("id");
        String apply_url = (String) hashMap.get("apply_url");
        Intent intent = new Intent(getActivity(), EWebNativeActivity.class);
        intent.putExtra("url", apply_url);
        startActivity(intent);
    }

    /**
     * The certificate address is not in the row, so the server is asked for it and the returned
     * "url" is opened.
     */
    private void onHandleNotary(int position) {
        HashMap map = new HashMap();
        map.put("id", ((Integer) mlist.get(position).get("id")).intValue());
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/hasHandleNotari", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject jsonObject) {
                String url = jsonObject.getString("url");
                Intent intent = new Intent(getActivity(), EWebNativeActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    /**
     * Either shows the existing upload queue for this application or fetches the upload target,
     * block size and evidence ids from "/manageUpload" and queues the files.
     */
    private void onUpload(int position) {
        final String apply_no = (String) mlist.get(position).get("apply_no");
        //判断是否已存在待上传
        for (EUploadModel model : EUploadManage.getInstance().arrModel) {
            // An application that already has a queued item only opens the upload list, so its
            // files are not queued twice.
            if (model.getApplyId().equals(apply_no)) {
                startActivity(new Intent(getActivity(), EUploadListActivity.class));
                return;
            }
        }

        HashMap map = new HashMap();
        map.put("applyId", apply_no);
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/manageUpload", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject jsonObject) {
                final String url = jsonObject.getString("url");
                final int maxPostSize = jsonObject.getIntValue("maxPostSize");
                JSONArray jsonArray = jsonObject.getJSONArray("evidenceIds");
                List<String> arrIds = JSONArray.parseArray(jsonArray.toJSONString(), String.class);

                // 上传文件
                uploadFile(apply_no, arrIds, url, maxPostSize);
            }
        });
    }

    /**
     * Queues one upload per evidence id that has a local record; ids without one are skipped.
     */
    private void uploadFile(final String applyNo, List<String> arrIds, String url, int maxPostSize) {
        for (String id : arrIds) {
            EvidenceBean evidenceBean = Constant.getEvidenceDetail(id);
            if (null == evidenceBean) {
                continue;
            }
            EUploadModel uploadModel = new EUploadModel();
            uploadModel.setPath(evidenceBean.getPath());
            uploadModel.setEcCode(id);
            uploadModel.setUrlStr(url);
            uploadModel.setApplyId(applyNo);
            // maxPostSize 以 MB 为单位
            uploadModel.setBlockSize(maxPostSize * 1024 * 1024);
            EUploadManage.getInstance().uploadFile(uploadModel);
        }
        // This counts the whole shared queue, so items queued earlier also lead to the upload list
        // even if none were added here.
        if (EUploadManage.getInstance().arrModel.size() > 0) {    // 至少有一个文件要上传
            startActivity(new Intent(getActivity(), EUploadListActivity.class));
        } else {
            Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
        }
    }
}
