/*
 * Binds each certificate application row: its number, status label, evidence count and price, a
 * nested list of its evidence entries, and one bottom action bar chosen by status. The list object
 * is the one the fragment passes in; the fragment edits it and calls notifyDataSetChanged.
 * HolderItem looks up the action buttons once, routes their taps to a single onClick, and forwards
 * the tapped view and the row's adapter position to the ItemClickListener, and the fragment tells
 * the actions apart by view id. Each holder gets its layout manager and divider once, so binding
 * only swaps the nested adapter.
 */
package com.sylero.evidence.homepage.activity.mycert;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylero.evidence.R;
import com.sylero.evidence.base.EApplication;

import java.util.HashMap;
import java.util.List;

public class EMyCertListAdapter extends RecyclerView.Adapter<EMyCertListAdapter.HolderItem> {
  /**
   * Held by reference, so each bind reads whatever the caller's list contains at that moment.
   */
  List<HashMap> mlist;
    private ItemClickListener mItemClickListener;

    public EMyCertListAdapter(List<HashMap> mlist){
        this.mlist=mlist;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Set this before rows are created. onCreateViewHolder hands the current listener to each new
     * holder, so a listener set later only reaches holders built after it.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }
    @NonNull
    @Override
    public HolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_my_cert, parent, false);
        return new HolderItem(itemView, mItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HolderItem holder, int position) {
        HashMap hashMap=mlist.get(position);
        String apply_no = (String) hashMap.get("apply_no");
        // status has two jobs. It indexes the certStatus string array for the label, and it picks
        // which bottomView bar is shown, so it must lie in 0–9 and within that array.
        int status = (int) hashMap.get("status");
        String amount = (String) hashMap.get("amount");
        // evidence_info is read as a fastjson JSONArray, then serialized and parsed again to get
        // plain maps for the nested adapter.
        JSONArray items= (JSONArray) hashMap.get("evidence_info");
        String jsonString = items.toJSONString();
        List<HashMap> listItem = JSONArray.parseArray(jsonString, HashMap.class);
        String[] statusNames = EApplication.getContext().getResources().getStringArray(R.array.certStatus);

        holder.textNO.setText("申请编号："+apply_no);
        holder.textState.setText(statusNames[status]);
        // The total is the number of evidence entries; for example, three entries show "共 3 条证据".
        holder.textTotal.setText("共 "+listItem.size()+" 条证据");
        holder.textPrice.setText("¥"+amount);

        // A new nested adapter is built on every bind, so a recycled row never shows the previous
        // row's evidence.
        EMyCertListItemAdapter mItemAdapter=new EMyCertListItemAdapter(listItem);
        holder.recyclerView.setAdapter(mItemAdapter);

        // only the bottom bar matching the status is shown
        for(int i=0;i<10;i++){
            // The ids are resolved by name at runtime; for example, status 4 keeps only
            // bottomView4 visible. The row layout must declare all ten ids, bottomView0 through
            // bottomView9, under exactly these names.
            String bottomLayout="bottomView"+i;
            int idcon=EApplication.getContext().getResources().getIdentifier(bottomLayout,"id",EApplication.getContext().getPackageName());
            ConstraintLayout bottomView= holder.itemView.findViewById(idcon);
            if(i==status){
                bottomView.setVisibility(View.VISIBLE);
            }else{
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the row's fixed views and acts as the click listener for every action button.
     */
    class HolderItem extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView textNO;
        private TextView textState;
        private TextView textTotal;
        private TextView textPrice;
        private RecyclerView recyclerView;
        private TextView textPay;
        private TextView textDetail1;
        private TextView textCancel1;
        private TextView textRefund3;
        private TextView textDetail2;
        private TextView textDetail3;
        private TextView textDetail4;
        private TextView textRefund1;
        private TextView textDetail5;
        private TextView textDetail6;
        private TextView textDetail7;
        private TextView textRefund2;
        private TextView textDetail8;
        private TextView textDetail9;
        private TextView textDetail10;
        private TextView textRefund4;
        private TextView textUpload;
        private TextView textCert;
        private ItemClickListener mItemClickListener;
        private List<HashMap> listItem;

        public HolderItem(View itemView, ItemClickListener listener) {
            super(itemView);
            this.mItemClickListener=listener;

            textNO = itemView.findViewById(R.id.text_no);
            textState = itemView.findViewById(R.id.textState);
            textTotal = itemView.findViewById(R.id.textTotal);
            textPrice = itemView.findViewById(R.id.textPrice);
            recyclerView = itemView.findViewById(R.id.recyclerView);

            textPay = itemView.findViewById(R.id.textPay);
            textDetail1 = itemView.findViewById(R.id.textDetail1);
            textCancel1 = itemView.findViewById(R.id.textCancel1);
            textRefund3 = itemView.findViewById(R.id.textRefund3);
            textDetail2 = itemView.findViewById(R.id.textDetail2);
            textDetail3 = itemView.findViewById(R.id.textDetail3);
            textDetail4 = itemView.findViewById(R.id.textDetail4);
            textRefund1 = itemView.findViewById(R.id.textRefund1);
            textDetail5 = itemView.findViewById(R.id.textDetail5);
            textDetail6 = itemView.findViewById(R.id.textDetail6);
            textDetail7 = itemView.findViewById(R.id.textDetail7);
            textRefund2 = itemView.findViewById(R.id.textRefund2);
            textDetail8 = itemView.findViewById(R.id.textDetail8);
            textDetail9 = itemView.findViewById(R.id.textDetail9);
            textDetail10 = itemView.findViewById(R.id.textDetail10);
            textRefund4 = itemView.findViewById(R.id.textRefund4);
            textUpload = itemView.findViewById(R.id.textUpload);
            textCert = itemView.findViewById(R.id.textCert);

            // The holder itself listens to each button, and onClick passes the tapped view along
            // so its id can decide the action.
            textRefund3 .setOnClickListener(this);
            textRefund1 .setOnClickListener(this);
            textRefund2 .setOnClickListener(this);
            textRefund4 .setOnClickListener(this);

            textPay .setOnClickListener(this);
            textDetail1 .setOnClickListener(this);
            textCancel1 .setOnClickListener(this);
            textDetail2 .setOnClickListener(this);
            textCert .setOnClickListener(this);
            textDetail3.setOnClickListener(this);
            textDetail4.setOnClickListener(this);
            textDetail5.setOnClickListener(this);
            textDetail6.setOnClickListener(this);
            textDetail7.setOnClickListener(this);
            textDetail8.setOnClickListener(this);
            textDetail9.setOnClickListener(this);
            textDetail10.setOnClickListener(this);
            textUpload.setOnClickListener(this);



            // Done once per holder because holders are reused; calling addItemDecoration on every
            // bind would stack another divider each time.
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(itemView.getContext());
            recyclerView .setLayoutManager(linearLayoutManager);
            DividerItemDecoration itemDecoration=new DividerItemDecoration(itemView.getContext(),linearLayoutManager.getOrientation());
            recyclerView.addItemDecoration(itemDecoration);



        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener!=null&&getAdapterPosition()!=RecyclerView.NO_POSITION){
                // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or relaid out; such a tap is dropped.
                mItemClickListener.onItemClick(v,getAdapterPosition());
            }
        }
    }
}
