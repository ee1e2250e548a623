/*
 * Shows one card per group of evidence beans, each card holding a nested list of that group's
 * items, a title chosen by group position and an icon that turns red when every item is selected.
 * Each holder registers itself as the nested adapter's single-select callback, so header taps and
 * taps inside items all reach onSelectSingle. That method dispatches on the clicked view's id,
 * changes the bean's isAddCart flag in memory, writes a matching SQL update through
 * EDatabaseHelper and refreshes the icon and nested rows. Detail and delete taps are also passed
 * to the listener set with setOnClickDetail.
 */
package com.sylero.evidence.homepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.base.BaseHolder;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.homepage.model.EvidenceBean;

import java.util.List;

public class StayEvidenceAdapter extends RecyclerView.Adapter<StayEvidenceAdapter.EvidenceHolder> {

    private LayoutInflater inflater;
    /**
     * The index into the outer list is the group position that onBind turns into a title; an inner
     * list may be null or empty.
     */
    private List<List<EvidenceBean>> beanList;

    public StayEvidenceAdapter(Context context, List<List<EvidenceBean>> beanList) {
        this.beanList = beanList;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public EvidenceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_stay_evidence, parent, false);
        return new EvidenceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EvidenceHolder holder, int position) {
        // The group's inner list is handed over as is, so removals made in onSelectSingle change
        // beanList's own inner list.
        holder.onBind(beanList.get(position), position, position, true);
    }

    @Override
    public int getItemCount() {
        // A null outer list gives an empty view instead of a NullPointerException.
        return beanList == null ? 0 : beanList.size();
    }

    /**
     * Inner, not static, so the holder can read onClickDetail and call setSinglePoint on the outer
     * adapter.
     */
    public class EvidenceHolder extends BaseHolder implements EvidenceItemAdapter.onSetSelectSingle {

        private final RecyclerView web_rv;
        private final View evidence_item_view;
        private final LinearLayout evidence_item_ll;
        private final ImageView evidence_item_iv;
        private final LinearLayout evidence_item_ll1;
        private final TextView evidence_item_title;
        /**
         * Created on the first non-empty bind and reused afterwards; a recycled holder gets its
         * new group through notifyData.
         */
        private EvidenceItemAdapter adapter;

        public EvidenceHolder(View view) {
            super(view);
            evidence_item_view = view.findViewById(R.id.evidence_item_view);
            evidence_item_ll = view.findViewById(R.id.evidence_item_ll);
            evidence_item_iv = view.findViewById(R.id.evidence_item_iv);
            evidence_item_ll1 = view.findViewById(R.id.evidence_item_Ll);
            web_rv = view.findViewById(R.id.web_Rv);
            evidence_item_title = view.findViewById(R.id.evidence_item_title);
            web_rv.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        @Override
        public void onBind(final List<EvidenceBean> list, final int position, int extra, boolean isData) {

            // A null or empty group hides every part of the card, so the row takes no space.
            if (list == null || list.size() == 0) {
                web_rv.setVisibility(View.GONE);
                evidence_item_ll1.setVisibility(View.GONE);
                evidence_item_view.setVisibility(View.GONE);
                evidence_item_ll.setVisibility(View.GONE);
            } else {
                web_rv.setVisibility(View.VISIBLE);
                evidence_item_ll1.setVisibility(View.VISIBLE);
                evidence_item_view.setVisibility(View.VISIBLE);
                evidence_item_ll.setVisibility(View.VISIBLE);

                if (adapter == null) {
                    adapter = new EvidenceItemAdapter(getContext(), list);
                    web_rv.setAdapter(adapter);
                    adapter.setOnSetSelectSingle(this);
                } else {
                    adapter.notifyData(list);
                }

                String title = null;
                // Positions 0 to 5 map to the six fixed titles; any other position leaves title
                // null, and setText(null) shows empty text.
                switch (position) {
                    case 0:
                        title = "通话证据";
                        break;
                    case 1:
                        title = "录屏证据";
                        break;
                    case 2:
                        title = "网页证据";
                        break;
                    case 3:
                        title = "拍照证据";
                        break;
                    case 4:
                        title = "录像证据";
                        break;
                    case 5:
                        title = "录音证据";
                        break;
                }
                evidence_item_title.setText(title);

                // Set again on every bind so the listener uses the current list and position. It
                // passes the header view, which selects the evidence_item_ll branch, plus the
                // first bean, whose id picks the table used for every bean in the group.
                evidence_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list != null && list.size() != 0)
                            onSelectSingle(evidence_item_ll, position, list.get(0), list);

                    }
                });

                // The icon is red only when no bean in the group has isAddCart equal to 0.
                if (isSelected(list)) {
                    evidence_item_iv.setImageResource(R.drawable.pick_red);
                } else {
                    evidence_item_iv.setImageResource(R.drawable.pick_black);
                }

            }
        }

        //判断是否全部证据都已选中
        private boolean isSelected(List<EvidenceBean> list) {

            // Stops at the first bean whose flag is 0; an empty list returns true.
            for (int i = 0; i < list.size(); i++) {
                EvidenceBean bean = list.get(i);
                if (bean.getIsAddCart() == 0) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public void onSelectSingle(View v, int position, EvidenceBean bean, List<EvidenceBean> list) {
            String evidenceId = bean.getEvidenceId();
            String evidenceTable = Constant.getEvidenceTable(evidenceId);
            // Ids from the nested item layouts arrive here through the callback, as well as the
            // header id from this holder.
            switch (v.getId()) {
                case R.id.linearLayoutRight://单个证据的详情
                    if (onClickDetail != null) {
                        onClickDetail.onClickDetail(bean, v);
                    }
                    break;
                case R.id.btnDelete:
                    //取消选中并更新数据库
                    String update2 = String.format("update %s set isselected = 0 where evidenceid = '%s' ", evidenceTable, evidenceId);
                    // This clears the isselected column, not isaddcart. The bean is then removed
                    // from the group's list. Once the list is empty only the item section is
                    // hidden; the card itself stays.
                    EDatabaseHelper.getInstance().updateData(update2);
                    list.remove(bean);
                    if (list == null || list.size() == 0) {
                        evidence_item_ll1.setVisibility(View.GONE);
                    } else {
                        evidence_item_ll1.setVisibility(View.VISIBLE);
                    }
                    if (onClickDetail != null) {
                        // The listener is called after the removal, so it gets a bean that is no
                        // longer in the list.
                        onClickDetail.onClickDetail(bean, v);
                    }
                    break;
                case R.id.evidence_item_ll: //当前所有证据勾选或全部取消勾选
                    // Toggles the whole group. If the flags are 1, 0, 1, not all are selected, so
                    // all three become 1, the icon turns red and three update statements run.
                    if (isSelected(list)) {
                        evidence_item_iv.setImageResource(R.drawable.pick_black);
                        for (int i = 0; i < list.size(); i++) {
                            EvidenceBean bean1 = list.get(i);
                            bean1.setIsAddCart(0);
                            //更新数据库
                            String update = String.format("update %s set isaddcart =  '%d'  where evidenceid = '%s' ", evidenceTable, 0, bean1.getEvidenceId());
                            EDatabaseHelper.getInstance().updateData(update);
                        }
                    } else {
                        evidence_item_iv.setImageResource(R.drawable.pick_red);
                        for (int i = 0; i < list.size(); i++) {
                            EvidenceBean bean1 = list.get(i);
                            bean1.setIsAddCart(1);
                            //更新数据库
                            String update = String.format("update %s set isaddcart =  '%d'  where evidenceid = '%s' ", evidenceTable, 1, bean1.getEvidenceId());
                            EDatabaseHelper.getInstance().updateData(update);
                        }
                    }
                    // Redraws the nested rows so each item's mark follows the new flags.
                    adapter.notifyDataSetChanged();
                    break;

                case R.id.evidence_item_RrightLl://设置单个证据是否选中
                    // setSinglePoint flips the flag first, so the header icon below is worked out
                    // from the new state.
                    int isAddCart = bean.getIsAddCart();
                    setSinglePoint(isAddCart, bean, evidenceId, evidenceTable);

                    if (isSelected(list)) {
                        evidence_item_iv.setImageResource(R.drawable.pick_red);
                    } else {
                        evidence_item_iv.setImageResource(R.drawable.pick_black);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    //设置单个证据是否选中
    private void setSinglePoint(int isAddCart, EvidenceBean bean, String evidenceId,String evidenceTable) {
        // A flag of 1 becomes 0; any other value becomes 1. The new state is written quoted into
        // isAddCart for the row whose evidenceId matches.
        int state;
        if (isAddCart == 1) { //选中 转成未选中
            bean.setIsAddCart(0);
            state = 0;
        } else {
            bean.setIsAddCart(1);
            state = 1;
        }

        String update = String.format("update %s set isAddCart =  '%s'  where evidenceId = '%s' ", evidenceTable, state, evidenceId);
        EDatabaseHelper.getInstance().updateData(update);

    }

    //单个证据的详情
    private setOnClickDetail onClickDetail;

    /**
     * If no listener is set, detail and delete taps are still handled locally but are not
     * reported.
     */
    public void setOnClickDetail(setOnClickDetail onClickDetail) {
        this.onClickDetail = onClickDetail;
    }

    public interface setOnClickDetail {
        void onClickDetail(EvidenceBean bean, View view);
    }


}
