/*
 * Lists evidence categories: six fixed rows for call, screen-recording, web, photo, video and
 * audio evidence, then one row per user-created tag, each with a count. Counts come from listCount
 * and tag names from listTag. listCount must hold the six built-in counts in the order web, photo,
 * video, audio, screen recording, call, followed by one count per tag in listTag order, and its
 * size sets the row count. Holders share the LItemTouchHelper and send clicks on the delete button
 * and the row body to touch.onItemViewClick.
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
import com.sylero.evidence.util.SwipeMenuLayout;

import java.util.HashMap;
import java.util.List;

public class EvidenceListAdapter extends RecyclerView.Adapter<EvidenceListAdapter.HolderItem> {

    private List<Integer> listCount;
    /**
     * Each map gives a tag's display text under the key name, and entry i belongs to row i + 6.
     */
    private List<HashMap> listTag;
    private LItemTouchHelper helper;

    public EvidenceListAdapter(List<Integer> listCount, List<HashMap> listTag,LItemTouchHelper helper) {
        this.listCount = listCount;
        this.listTag = listTag;
        this.helper = helper;
    }

    @NonNull
    @Override
    public HolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        HolderItem holderItem = new HolderItem(view);
        holderItem.setLItemTouchHelper(helper);
        return holderItem;
    }

    @Override
    public int getItemCount() {
        return listCount == null ? 0 : listCount.size();
    }

    class HolderItem extends BaseHolder {
        private ImageView listImage;
        private TextView listName;
        private TextView listNum;
        private SwipeMenuLayout swipeLayout;

        public HolderItem(View view) {
            super(view);
            listImage = view.findViewById(R.id.list_image);
            listName = view.findViewById(R.id.list_name);
            listNum = view.findViewById(R.id.list_num);

            Button btnDelete = view.findViewById(R.id.btnDelete);
            LinearLayout linearLayout = view.findViewById(R.id.linearLayout);

            swipeLayout = view.findViewById(R.id.swipe_layout);
            btnDelete.setOnClickListener(this);
            linearLayout.setOnClickListener(this);
        }

        /**
         * Overrides BaseHolder's click handling and passes this holder and the clicked view to
         * touch.onItemViewClick. Callers can use the view to tell the delete button from the row
         * body.
         */
        @Override
        public void onClick(View v) {
            touch.onItemViewClick(HolderItem.this, v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HolderItem holder, int position) {
        // The first six rows are the built-in evidence types; position is remapped to their index in listCount
        if (position >= 0 && position < 6 ) {
            // Rows map to listCount indexes as 0→5 call, 1→4 screen, 2→0 web, 3→1 photo, 4→2
            // video, 5→3 audio, so row 0 shows listCount.get(5). Swipe is disabled on all six
            // built-in rows.
            switch (position) {
                case 0:
                    position = 5;
                    holder.listImage.setImageResource(R.drawable.notarized_call);
                    holder.listName.setText("通话证据");
                    holder.swipeLayout.setSwipeEnable(false);
                    break;
                case 1:
                    position = 4;
                    holder.listImage.setImageResource(R.drawable.notarized_screen);
                    holder.listName.setText("录屏证据");
                    holder.swipeLayout.setSwipeEnable(false);
                    break;
                case 2:
                    position = 0;
                    holder.listImage.setImageResource(R.drawable.notarized_web);
                    holder.listName.setText("网页证据");
                    holder.swipeLayout.setSwipeEnable(false);
                    break;
                case 3:
                    position = 1;
                    holder.listImage.setImageResource(R.drawable.notarized_photo);
                    holder.listName.setText("拍照证据");
                    holder.swipeLayout.setSwipeEnable(false);
                    break;
                case 4:
                    position = 2;
                    holder.listImage.setImageResource(R.drawable.notarized_video);
                    holder.listName.setText("录像证据");
                    holder.swipeLayout.setSwipeEnable(false);
                    break;
                case 5:
                    position = 3;
                    holder.listImage.setImageResource(R.drawable.notarized_audio);
                    holder.listName.setText("录音证据");
                    holder.swipeLayout.setSwipeEnable(false);
                    break;
            }
        } else if (position >= 6) {
            // Tag rows enable swipe and take their name from listTag at position minus six. For
            // example, row 7 reads listTag index 1 and listCount index 7. The image and name are
            // set only when listTag is non-empty.
            if (listTag != null && listTag.size() != 0) {
                holder.listImage.setImageResource(R.drawable.xinjian);
                HashMap map = listTag.get(position - 6);
                String tag_name = (String) map.get("name");
                holder.listName.setText(tag_name);
                holder.swipeLayout.setSwipeEnable(true);
            }
        }

        // For built-in rows, position now holds the remapped index; for tag rows it is unchanged.
        // With fewer than six counts, binding row 0 would read index 5 and throw.
        int num = listCount.get(position);
        holder.listNum.setText(String.valueOf(num));

    }

}
