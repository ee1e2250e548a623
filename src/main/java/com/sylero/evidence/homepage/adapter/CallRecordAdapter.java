/*
 * Lists call records as swipeable RecyclerView rows, with each record a HashMap of string values
 * under the keys phone, type, duration and time. onBindViewHolder turns each map into four
 * labelled lines: the other party's number, a formatted duration, a start time and the call
 * direction. Holders share the LItemTouchHelper from the constructor, and clicks on the delete
 * button and the item row go through BaseHolder. notifyData only redraws the list already held, so
 * callers must change that same list before calling it.
 */
package com.sylero.evidence.homepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.base.BaseHolder;
import com.sylero.evidence.base.LItemTouchHelper;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CallRecordAdapter extends RecyclerView.Adapter<CallRecordAdapter.HolderItem> {

    /**
     * Held by reference; getItemCount reads it with no null check, so it must be non-null.
     */
    private List<HashMap> list;
    private LItemTouchHelper helper;

    public CallRecordAdapter(List<HashMap> list, LItemTouchHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    public void notifyData() {
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_call_record, parent,false);
        HolderItem holderItem = new HolderItem(view);
        holderItem.setLItemTouchHelper(helper);
        return holderItem;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HolderItem holder, int position) {
        HashMap map = list.get(position);
        String phone = (String) map.get("phone");
        String type = (String) map.get("type");
        String duration = (String) map.get("duration");
        String time = (String) map.get("time");

        // An empty or missing number still fills the row, showing the label followed by the none
        // text. This keeps a recycled row from showing an earlier number.
        if (!TextUtils.isEmpty(phone)) {
            holder.textPhone.setText("对方号码：" + phone);
        }else {
            holder.textPhone.setText("对方号码：" + "无");
        }

        // duration must parse as an int, and OtherUtils.getduration turns it into the shown text.
        // A missing or non-numeric value makes parseInt throw during binding.
        holder.textDuration.setText("通话时长：" +   OtherUtils.getduration(Integer.parseInt(duration)));

        // time holds whole seconds since the epoch, so it is scaled to milliseconds for Date. For
        // example, "90" becomes 90000 ms, a minute and a half after the epoch, formatted in the
        // device's default time zone.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long seconds = Long.valueOf(time);
        Date date = new Date(seconds * 1000L);
        String startTime = sdr.format(date);
        holder.textTime.setText("开始时间：" + startTime);

        String callType;
        // Only the exact string "1" is labelled incoming; every other value is labelled outgoing.
        // A null type throws here.
        if (type.equals("1")) {
            callType = "呼入";
        }else {
            callType = "呼出";
        }
        holder.textCallType.setText("通话类型：" + callType);
    }

    public class HolderItem extends BaseHolder {
        private TextView textPhone;
        private TextView textCallType;
        private TextView textDuration;
        private TextView textTime;
        private LinearLayout linearLayoutItem;

        private Button btnDelete;
        private SwipeMenuLayout swipeLayout;

        public HolderItem(View view) {
            super(view);
            linearLayoutItem = view.findViewById(R.id.linearLayoutItem);
            textPhone = view.findViewById(R.id.textPhoneCaller);
            textCallType = view.findViewById(R.id.textCallType);
            textDuration = view.findViewById(R.id.textDuration);
            textTime = view.findViewById(R.id.textTime);

            btnDelete = view.findViewById(R.id.btnDelete);
            swipeLayout = view.findViewById(R.id.swipe_layout);

            // Swipe is switched on for every call-record row. EvidenceListAdapter, by contrast,
            // turns it off for its built-in rows.
            swipeLayout.setSwipeEnable(true);
            btnDelete.setOnClickListener(this);

            linearLayoutItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}
