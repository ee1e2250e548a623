/*
 * Shows filtered contacts as swipeable RecyclerView rows, each with a name and phone number from
 * the Contact_Filter list passed in at construction. Every holder gets the same LItemTouchHelper.
 * Each holder registers itself as the click listener on its delete button and swipe layout, so
 * those clicks are handled by BaseHolder.
 */
package com.sylero.evidence.homepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.base.BaseHolder;
import com.sylero.evidence.base.LItemTouchHelper;
import com.sylero.evidence.database.Contact_Filter;
import com.sylero.evidence.util.SwipeMenuLayout;

import java.util.List;

public class CallFilterContactAdapter extends RecyclerView.Adapter<CallFilterContactAdapter.HolderItem> {

    /**
     * Held by reference, not copied. It must be non-null because getItemCount reads its size
     * directly, and callers that change it must notify the adapter themselves.
     */
    private List<Contact_Filter> list;
    private LItemTouchHelper helper;
    public CallFilterContactAdapter(List<Contact_Filter> list, LItemTouchHelper helper) {
        this.list = list;
        this.helper=helper;
    }

    @NonNull
    @Override
    public HolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_call_filter, parent,false);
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
        Contact_Filter contact_filter = list.get(position);
        holder.textName.setText(contact_filter.getName());
        holder.textNumber.setText(contact_filter.getPhoneNo());
    }

    public class HolderItem extends BaseHolder {
        private TextView textName;
        private TextView textNumber;

        public HolderItem(View view) {
            super(view);
            textName = view.findViewById(R.id.textName);
            textNumber = view.findViewById(R.id.textNumber);
            // The button and swipe layout are kept only as locals; what lasts past the constructor
            // is their listeners, which point at this holder.
            Button btnDelete = view.findViewById(R.id.btnDelete);
            SwipeMenuLayout mMenuLayout = view.findViewById(R.id.swipe_layout);
            btnDelete.setOnClickListener(this);
            mMenuLayout.setOnClickListener(this);
        }
    }
}
