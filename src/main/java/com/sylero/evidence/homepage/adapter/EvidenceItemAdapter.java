/*
 * Binds saved evidence records to swipeable rows that show a type thumbnail, organization name,
 * remark, capture time and a cart-selection mark. Unlike the other adapters here, it uses no
 * LItemTouchHelper. Each bind attaches three click listeners that all report to one
 * onSetSelectSingle callback with the view, position, bean and whole list, so the callback must
 * tell the actions apart by the view. The callback is registered through setOnSetSelectSingle;
 * until then clicks do nothing. notifyData replaces the list reference and redraws all rows.
 */
package com.sylero.evidence.homepage.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.PicassoUtils;
import com.sylero.evidence.util.SwipeMenuLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EvidenceItemAdapter extends RecyclerView.Adapter<EvidenceItemAdapter.EvidenceItemHolder> {
    private List<EvidenceBean> beanList;
    private LayoutInflater inflater;
    /**
     * Optional listener that stays null until setOnSetSelectSingle is called.
     */
    private onSetSelectSingle onSetSelectSingle;

    public EvidenceItemAdapter(Context context, List<EvidenceBean> beanList) {
        this.beanList = beanList;
        // The inflater is built once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    public void notifyData(List<EvidenceBean> beanList) {
        this.beanList = beanList;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EvidenceItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.evidence_item, parent, false);
        return new EvidenceItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EvidenceItemHolder holder, int position) {
        EvidenceBean evidenceBean = beanList.get(position);
        // The evidence id decides the thumbnail. Type 0 loads a remote icon built from the bean's
        // url, with R.drawable.wu passed alongside. Types 3 and 7 use fixed drawables, and every
        // other type loads a local file at 75 by 75.
        int eviType = Constant.getEvidenceType(evidenceBean.getEvidenceId());
        switch (eviType) {
            case 0:
                PicassoUtils.getInstance().loadImageView(Constant.getWebIconUrl(evidenceBean.getUrl())
                        , R.drawable.wu, holder.imageView);
                break;
            case 3:
                holder.imageView.setImageResource(R.drawable.yin);
                break;
            case 7:
                holder.imageView.setImageResource(R.drawable.tonghua);
                break;
            default:
                // A separate preview image wins over the evidence file itself when pathImage is
                // set. For example, a bean with path a.mp4 and pathImage a.jpg shows a.jpg.
                if (TextUtils.isEmpty(evidenceBean.getPathImage())) {
                    PicassoUtils.getInstance().initImageView(Uri.fromFile(new File(evidenceBean.getPath())),
                            holder.imageView, 75, 75);
                } else {
                    PicassoUtils.getInstance().initImageView(Uri.fromFile(new File(evidenceBean.getPathImage())),
                            holder.imageView, 75, 75);
                }
        }

        holder.organization.setText(Constant.getOrganizationName(evidenceBean.getOrganization()));

        // A null or empty remark shows the none text, so a recycled row never keeps an old remark.
        if(TextUtils.isEmpty(evidenceBean.getMark())) {
            holder.mark.setText("无");
        } else {
            holder.mark.setText(evidenceBean.getMark());
        }

        // getTime is used directly as milliseconds since the epoch, unlike CallRecordAdapter,
        // which multiplies seconds by 1000.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(evidenceBean.getTime());
        holder.time.setText(sdr.format(date));

        // Only isAddCart equal to 1 counts as selected and gets the red mark; 0 or any other value
        // shows the black one.
        if (evidenceBean.getIsAddCart() == 1) {
            holder.evidence_item_RrightIv.setImageResource(R.drawable.pick_red);
        } else {
            holder.evidence_item_RrightIv.setImageResource(R.drawable.pick_black);
        }

        // Listeners are set again on each bind, replacing the ones from the holder's earlier row.
        // The guard skips the callback when none is set or the list is null or empty.
        holder.evidence_item_rrightLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSetSelectSingle != null && beanList != null && beanList.size() != 0) {
                    onSetSelectSingle.onSelectSingle(v, position, beanList.get(position), beanList);
                }
            }
        });

        holder.linearLayoutRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSetSelectSingle != null && beanList != null && beanList.size() != 0) {
                    onSetSelectSingle.onSelectSingle(v, position, beanList.get(position), beanList);
                }
            }
        });

        //删除
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSetSelectSingle != null && beanList != null && beanList.size() != 0) {
                    onSetSelectSingle.onSelectSingle(v, position, beanList.get(position), beanList);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList == null ? 0 : beanList.size();
    }

    public class EvidenceItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView organization;
        TextView mark;
        TextView time;
        LinearLayout items;
        ImageView evidence_item_RrightIv;

        private final Button btnDelete;
        private final LinearLayout evidence_item_rrightLl;
        private final LinearLayout linearLayoutRight;

        public EvidenceItemHolder(View itemView) {
            super(itemView);

            SwipeMenuLayout swipeLayout = itemView.findViewById(R.id.swipe_layout);
            // Configured once per holder, not per bind, so every row created here shares this
            // swipe setting.
            swipeLayout.setLeftSwipe(true);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            evidence_item_rrightLl = itemView.findViewById(R.id.evidence_item_RrightLl);
            items = itemView.findViewById(R.id.items);
            evidence_item_RrightIv = itemView.findViewById(R.id.evidence_item_RrightIv);
            linearLayoutRight = itemView.findViewById(R.id.linearLayoutRight);

            imageView = itemView.findViewById(R.id.imageView);
            organization = itemView.findViewById(R.id.organization);
            mark=itemView.findViewById(R.id.mark);
            time = itemView.findViewById(R.id.time);
        }
    }

    /**
     * One callback serves the selection area, the right-hand area and the delete button. position
     * is the adapter position captured when the row was bound.
     */
    public interface onSetSelectSingle {
        void onSelectSingle(View view, int position, EvidenceBean evidenceBean, List<EvidenceBean> beanList);
    }

    public void setOnSetSelectSingle(onSetSelectSingle onSetSelectSingle) {
        this.onSetSelectSingle = onSetSelectSingle;
    }
}
