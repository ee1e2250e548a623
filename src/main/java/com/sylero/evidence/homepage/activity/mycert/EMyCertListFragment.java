/*
 * Shows one category's certificate applications in a pull-to-refresh list, filtered by the id the
 * activity sets through setSceneId. refreshData posts the filter, page size and page number to
 * /certAppList. On success it either replaces or extends mlist, which the adapter shares, switches
 * between the list and the empty view, and tells the footer whether more pages exist.
 * Pull-to-refresh and a confirmed cancellation also ask the host EMyCertActivity to refresh its
 * tab counts. Button taps in rows arrive with a view id and position, and go to handlers that open
 * web pages by application id or call the server first.
 */
package com.sylero.evidence.homepage.activity.mycert;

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
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EMyCertListFragment extends Fragment {
    private LinearLayout empty_ll;
    private RecyclerView recyclerView;
    private List<HashMap> mlist = new ArrayList<>();
    private EMyCertListAdapter adapter;
    /**
     * Sent to the server as "status". The activity sets it right after creating the fragment,
     * before the view exists.
     */
    private int sceneId;
    private RefreshLayout refreshLayout;
    /**
     * Page size: sent as "limit", and also used to recognise a short, final page.
     */
    private int limit = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_notarized_list,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        refreshLayout= view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()).setEnableLastTime(false));//传入false表示不显示下拉刷新时间
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The fragment must be hosted by EMyCertActivity, both for this cast and for the
                // tab counts to refresh alongside the list.
                EMyCertActivity activity= (EMyCertActivity) getActivity();
                activity.refreshTablayout();
                refreshData(true);
            }
        });
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Pull-up asks for the next page and leaves the tab counts alone.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                refreshData(false);
            }
        });
        recyclerView=view.findViewById(R.id.recyclerView);
        empty_ll= view.findViewById(R.id.empty_ll);

        refreshData(true);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter=new EMyCertListAdapter(mlist);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new EMyCertListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Dispatch goes by the tapped view's id. Each status bar has its own detail or
                // refund button, and all of them share one handler per action.
                switch (v.getId()){
                    case R.id.textPay:
                         //待付款-付款
                        onPay(position);
                        break;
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
                         //详情
                        onDetail(position);
                        break;
                    case R.id.textCancel1:
                        //取消
                        onCancel(position);
                        break;
                    case R.id.textRefund1:
                    case R.id.textRefund2:
                    case R.id.textRefund3:
                    case R.id.textRefund4:
                         //退款
                        onRefund(position);
                        break;
                    case R.id.textCert:
                        //查看证明
                        onCert(position);
                        break;
                    case R.id.textUpload:
                         //证书上传
                        onUpload(position);
                        break;
                }
            }
        });
    }

    /**
     * Works out the page to request and merges the response into mlist: a refresh replaces the
     * rows, while a load-more appends.
     */
    private void refreshData(final boolean isRefresh){
        HashMap map=new HashMap();
        map.put("status",sceneId);
        map.put("limit",limit);//每页多少条数据
        int page=0;
        if (!isRefresh){
            // Load-more asks for the page after the rows already held. With 20 rows and a limit of
            // 10 this gives 2, which is sent as page 3. A refresh always sends page 1.
            page=mlist.size()/limit;
        }
        map.put("page",++page);//第几页
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/certAppList", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                // Called on every response, so the header stops spinning whichever action started
                // the request.
                refreshLayout.finishRefresh();

                JSONArray jsonArray= result.getJSONArray("list");
                // A refresh replaces the rows, a load-more adds its page to them. The adapter
                // holds this same list, so the object must stay the same.
                if (isRefresh){
                    mlist.clear();
                }
                List<HashMap> listNew=JSONArray.parseArray(jsonArray.toJSONString(),HashMap.class);
                mlist.addAll(listNew);

                // Any rows, old or new, show the list; no rows shows the empty view instead.
                if (mlist!=null&&mlist.size()!=0){
                    recyclerView.setVisibility(View.VISIBLE);
                    empty_ll.setVisibility(View.GONE);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }else{
                    recyclerView.setVisibility(View.GONE);
                    empty_ll.setVisibility(View.VISIBLE);
                }
                // A page shorter than limit is taken as the last one, and the footer switches to
                // its no-more-data state. For example, 7 rows with a limit of 10 ends paging.
                if (jsonArray.size()<limit){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }else{
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }


    /**
     * Must be called before onCreateView, because the first request reads sceneId at that point.
     */
    public void setSceneId(final int id){
        sceneId=id;
    }

    //付款
    private void onPay(int position) {
        int id = (int) mlist.get(position).get("id");
        Intent intent=new Intent(getActivity(),EWebNativeActivity.class);
        // Pay, detail and refund each open EWebNativeActivity on a web path ending in the
        // application id.
        intent.putExtra("url", Constant.httpWeb()+"/cert_pay/"+id);
        startActivity(intent);
    }

    //详情
    private void onDetail(int position) {
        int id = (int) mlist.get(position).get("id");
        Intent intent=new Intent(getActivity(),EWebNativeActivity.class);
        intent.putExtra("url", Constant.httpWeb()+"/cert_ec_manage/info/"+id);
        startActivity(intent);
    }

    //取消
    private void onCancel(int position) {
        // Cancelling asks for confirmation first, and only the positive button sends the request.
        new MaterialDialog.Builder(getContext())
                .content("是否取消公证")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        HashMap map=new HashMap();
                        // The row is read by position when the user confirms, not when the dialog
                        // opens.
                        int id= (int) mlist.get(position).get("id");
                        map.put("id",id);
                        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/certDelApplication", map, new EOkHttpHelper.OkCallback() {
                            @Override
                            public void onSuccees(JSONObject result) {
                                Toast.makeText(getContext(),"操作成功",Toast.LENGTH_SHORT).show();
                                EMyCertActivity activity= (EMyCertActivity) getActivity();
                                // After a cancellation, both the tab counts and this list reload,
                                // the list from page 1.
                                activity.refreshTablayout();
                                refreshData(true);
                            }
                        });
                    }
                }).show();
    }

    //退款
    private void onRefund(int position) {
        int id = (int) mlist.get(position).get("id");
        Intent intent=new Intent(getActivity(),EWebNativeActivity.class);
        intent.putExtra("url", Constant.httpWeb()+"/cert_ec_manage/cancel_notarization/"+id);
        startActivity(intent);
    }
    //重新申请
    private void onAgainApply(int position) {
        HashMap hashMap=mlist.get(position);
        int id = (int) hashMap.get("id");
        String applyUrl = (String) hashMap.get("apply_url");
        Intent intent=new Intent(getActivity(),EWebNativeActivity.class);
        intent.putExtra("url", applyUrl);
        startActivity(intent);
    }
    //证书上传
    private void onUpload(int position) {

    }
    //查看证明
    private void onCert(int position) {
        // Unlike the other actions, viewing a certificate first asks /browseNotarization for a URL
        // for this application id. It then opens that URL in EMyCertPreviewActivity.
        HashMap map=new HashMap();
        int id= (int) mlist.get(position).get("id");
        map.put("id",id);
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/browseNotarization", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                String url = result.getString("url");
                Intent intent=new Intent(getActivity(),EMyCertPreviewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

}
