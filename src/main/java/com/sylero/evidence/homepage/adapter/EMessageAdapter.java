/*
 * Shows messages from an EmessageBean list as swipeable rows with content, time and a read-state
 * icon. notifyData swaps in a new list reference and redraws every row, and getItemCount treats a
 * null list as empty. Each holder gets the LItemTouchHelper from the constructor. Clicks on the
 * row body or its button are passed, together with the holder, to BaseHolder's touch field.
 */
package com.sylero.evidence.homepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.base.BaseHolder;
import com.sylero.evidence.base.LItemTouchHelper;
import com.sylero.evidence.homepage.model.EmessageBean;
import com.sylero.evidence.util.SwipeMenuLayout;

import java.util.List;

public class EMessageAdapter extends RecyclerView.Adapter<EMessageAdapter.EMessageHolder> {
    private List<EmessageBean> emgList;
    private LItemTouchHelper helper;

    public EMessageAdapter(List<EmessageBean> emgList,LItemTouchHelper helper) {
        this.emgList = emgList;
        this.helper=helper;
    }

    /**
     * The new list replaces the old reference rather than being merged into it. Passing null
     * leaves an empty list on screen.
     */
    public void notifyData(List<EmessageBean> emgList) {
        this.emgList = emgList;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_layout, parent, false);
        EMessageHolder holder = new EMessageHolder(view);
        holder.setLItemTouchHelper(helper);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EMessageHolder holder, int position) {
        // The launcher icon set first is always replaced by one of the two state icons below. It
        // only shows if that branch changes.
        holder.message_img_iv.setImageResource(R.drawable.ic_launcher);
        holder.message_content_tv.setText(emgList.get(position).getContent());
        holder.message_time_tv.setText(emgList.get(position).getTime());
        // getIsSee equal to 0 picks the message_read drawable; any other value picks
        // message_unread.
        if(emgList.get(position).getIsSee()==0){
            holder.message_img_iv.setImageResource(R.drawable.message_read);
        }else{
            holder.message_img_iv.setImageResource(R.drawable.message_unread);
        }
    }

    @Override
    public int getItemCount() {
        return emgList == null ? 0 : emgList.size();
    }

public class EMessageHolder extends BaseHolder {
    private final TextView message_time_tv;
    private final TextView message_content_tv;
    private final ImageView message_img_iv;
    private final Button message_btn;
    private final SwipeMenuLayout message_swipe;

    public EMessageHolder(View itemView) {
        super(itemView);
        message_img_iv = itemView.findViewById(R.id.message_img_iv);
        message_content_tv = itemView.findViewById(R.id.message_content_tv);
        message_time_tv = itemView.findViewById(R.id.message_time_tv);
        message_swipe = itemView.findViewById(R.id.message_swipe);
        message_btn=itemView.findViewById(R.id.message_btn);
        LinearLayout message_ll= itemView.findViewById(R.id.message_ll);
        message_ll.setOnClickListener(this);
        message_btn.setOnClickListener(this);
    }

    /**
     * Overrides BaseHolder's click handling and sends every click straight to
     * touch.onItemViewClick with this holder. Callers can use the view argument to tell the row
     * body from the button.
     */
    @Override
    public void onClick(View view) {
        touch.onItemViewClick(this,view);
    }
}


}
