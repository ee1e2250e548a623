/*
 * Lists notarization applications, one card per map, with its apply number, a status label, the
 * evidence count, the amount and a nested list of its evidence. onBindViewHolder maps "status" and
 * "is_upload" to one status index. That index picks the label from the notaryStatus string array
 * and which of ten bottom action bars, bottomView0 to bottomView9, is shown. Every action button
 * on a card goes through the holder's onClick to a single ItemClickListener, which gets the tapped
 * view and the card's position. setOnItemClickListener must be called before rows are created,
 * because each holder copies the listener when it is made.
 */
package com.sylero.evidence.homepage.activity.mynotarized;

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

public class EMyNotarizedListAdapter  extends RecyclerView.Adapter<EMyNotarizedListAdapter.HolderItem>{

    /**
     * Must be non-null, because getItemCount reads its size directly.
     */
    List<HashMap> mlist;

    public EMyNotarizedListAdapter(List<HashMap> mlist) {
        this.mlist = mlist;
    }

    @NonNull
    @Override
    public HolderItem onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.viewholder_my_notarized, viewGroup, false);

        // The listener is copied into the holder here, so a later setOnItemClickListener call does
        // not reach holders that already exist.
        return new HolderItem(view,mItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HolderItem holderItem, int i) {
        HashMap hashMap = mlist.get(i);
        String apply_no = (String) hashMap.get("apply_no");
        int totalStatus = (int) hashMap.get("status");
        int isUpload = (int) hashMap.get("is_upload");
        //状态1且未上传时按状态9显示
        if (totalStatus == 1 && isUpload == 0) {
            totalStatus = 9;
        }
        String amount = (String) hashMap.get("amount");
        Object evidence_info = hashMap.get("evidence_info");
        // "evidence_info" must be a fastjson JSONArray; it is serialized and parsed again into
        // plain maps for the nested adapter.
        JSONArray evidence_info_array = (JSONArray) evidence_info;

        List<HashMap> listItem = JSONArray.parseArray(evidence_info_array.toJSONString(), HashMap.class);

        String[] stringArr = EApplication.getContext().getResources().getStringArray(R.array.notaryStatus);

        holderItem.textNO.setText("申请编号："+apply_no);
        // Each status index must have an entry in the notaryStatus array.
        holderItem.textState.setText(stringArr[totalStatus]);
        holderItem.textTotal.setText("共 "+listItem.size()+" 条证据");
        holderItem.textPrice.setText("¥"+amount);

        //创建并设置适配器
        EMyNotarizedListItemAdapter itemAdapter = new EMyNotarizedListItemAdapter(listItem);
        holderItem.recyclerView.setAdapter(itemAdapter);

        // Looks up the ids bottomView0 to bottomView9 by name at run time, so the card layout must
        // define all ten. Exactly the bar whose number equals totalStatus is visible; any index
        // outside 0–9 hides them all.
        for (int j = 0; j < 10; j++) {
            String bottomViewId = "bottomView"+j;
            int identifier = EApplication.getContext().getResources().getIdentifier(bottomViewId,"id",EApplication.getContext().getPackageName());
            ConstraintLayout bottomView = holderItem.itemView.findViewById(identifier);
            if(j==totalStatus){
                bottomView.setVisibility(View.VISIBLE);
            }else{
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each holder keeps one action button per status bar, and every button shares the same click
     * handler.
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
        private TextView textHandle;
        private TextView textDetail3;
        private TextView textDetail4;
        private TextView textAgain;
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
        private ItemClickListener mItemClickListener;
        private List<HashMap> listItem;

        public HolderItem(@NonNull View itemView, ItemClickListener mItemClickListener) {
            super(itemView);
            this.mItemClickListener = mItemClickListener;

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
            textHandle = itemView.findViewById(R.id.textHandle);
            textDetail3 = itemView.findViewById(R.id.textDetail3);
            textDetail4 = itemView.findViewById(R.id.textDetail4);
            textAgain = itemView.findViewById(R.id.textAgain);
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

            textPay.setOnClickListener(this);
            textDetail1.setOnClickListener(this);
            textCancel1.setOnClickListener(this);
            textRefund3.setOnClickListener(this);
            textDetail2.setOnClickListener(this);
            textHandle.setOnClickListener(this);
            textDetail3.setOnClickListener(this);
            textDetail4.setOnClickListener(this);
            textAgain.setOnClickListener(this);
            textRefund1.setOnClickListener(this);
            textDetail5.setOnClickListener(this);
            textDetail6.setOnClickListener(this);
            textDetail7.setOnClickListener(this);
            textRefund2.setOnClickListener(this);
            textDetail8.setOnClickListener(this);
            textDetail9.setOnClickListener(this);
            textDetail10.setOnClickListener(this);
            textRefund4.setOnClickListener(this);
            textUpload.setOnClickListener(this);

            // The layout manager and divider are set once per holder. addItemDecoration adds one
            // more decoration on each call, so doing this in onBindViewHolder would stack dividers
            // on recycled cards.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(itemView.getContext(),layoutManager.getOrientation()));

        }

        /**
         * Passes the tapped view so the listener can tell which action button was pressed, for
         * example by its id.
         */
        @Override
        public void onClick(View v) {
            if(mItemClickListener!=null&&getAdapterPosition()!=RecyclerView.NO_POSITION){
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or rebound. Such a tap is dropped.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }

        }
    }

    /**
     * Shared by every holder created after it is set; null means button taps are ignored.
     */
    private EMyNotarizedListAdapter.ItemClickListener mItemClickListener;

    public void setOnItemClickListener(EMyNotarizedListAdapter.ItemClickListener mItemClickListener) {

        this.mItemClickListener = mItemClickListener;

    }

    /**
     * Implemented by the owner of this adapter, which gets the tapped button and the card's
     * adapter position.
     */
    public interface ItemClickListener {

        void onItemClick(View view, int position);

    }

}
