/*
 * Binds each upload model in the shared list to a row. The row shows evidence details looked up by
 * the model's code, a thumbnail and upload progress. Each bind also installs a callback on the
 * model. Progress that EUploadModel later posts to the main thread then updates that row while the
 * upload runs.
 */
package com.sylero.evidence.homepage.activity.uploadfile;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class EUploadListAdapter extends RecyclerView.Adapter<EUploadListAdapter.HolderItem> {

    /**
     * Holds the list object handed in by the activity, which is EUploadManage's arrModel, so the
     * item count follows that list's current size.
     */
    private List<EUploadModel> list;

    public EUploadListAdapter(List<EUploadModel> list) {
        this.list = list;
    }

    @Override
    @NonNull
    public HolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_list_item, parent, false);

        return new HolderItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderItem holder,int position) {

        final EUploadModel item = list.get(position);
        String nameStr = item.getEcCode();
        // Row text comes from Constant's evidence record for the model's ecCode, not from the
        // model itself.
        EvidenceBean bean = Constant.getEvidenceDetail(nameStr);
        int org = bean.getOrganization();
        long time = bean.getTime();
        holder.textTop.setText("存证机构：" + Constant.getOrganizationName(org));
        holder.textMid.setText("备注：" + bean.getMark());
        // A null mark would otherwise show as the text null after the prefix, so it is replaced
        // with the fixed no-remark text.
        if (bean.getMark() == null) {
            holder.textMid.setText("备注：无");
        }
        holder.textEnd.setText(Constant.formatTime(time));

        // getPercent must run before getKbStr, because getKbStr uses the stored percent. For
        // example, 3 of 4 chunks gives 0.75, and the bar is set to 75.
        holder.progressBar.setProgress((int) (item.getPercent() * 100));
        holder.textProgress.setText(item.getKbStr());
        // The row counts as uploaded only when the finished chunk count equals the total chunk
        // count.
        if (item.getCurrentCount() == item.getTotalCount()) {
            holder.textState.setText("已上传");
        } else {
            holder.textState.setText("上传中");
        }

        String fileGeneralPath = bean.getPath();
        String fileImagePath = bean.getPathImage();
        // The separate image path is preferred when present; otherwise the evidence file path
        // itself is loaded as the thumbnail.
        String fileImage = fileImagePath == null ? fileGeneralPath : fileImagePath.toString();
        // Picasso decodes the file at 75 by 75 pixels, center-cropped, and shows the yin drawable
        // if loading fails.
        Picasso.get().load(Uri.fromFile(new File(fileImage))).resize(75, 75).centerCrop().error(R.drawable.yin).noFade().into(holder.imgHead);

        /**
         * 设置回调
         */
        item.setCallBack(new EUploadModel.UploadCallBack() {
            @Override
            public void uploadProgress(float progressVal,String kbStr) {
                // A holder scrolled onto another upload shows that one's progress, not this one's.
                if (holder.getAdapterPosition() != list.indexOf(item)) return;
                holder.progressBar.setProgress((int) (progressVal * 100));
                holder.textProgress.setText(kbStr);
                // When the chunk counts are equal, the division n/n in float gives exactly 1.0, so
                // this test matches the finished state set in onBindViewHolder.
                if (progressVal == 1.0) {
                    holder.textState.setText("已上传");
                } else {
                    holder.textState.setText("上传中");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding a recycled row does not
     * search the view tree again.
     */
    class HolderItem extends RecyclerView.ViewHolder {

        TextView textMid;
        TextView textTop;
        TextView textEnd;
        ImageView imgHead;
        TextView textState;
        TextView textProgress;
        ProgressBar progressBar;

        public HolderItem(View itemView) {
            super(itemView);
            imgHead = itemView.findViewById(R.id.imgHead);
            textTop = itemView.findViewById(R.id.textTop);
            textMid = itemView.findViewById(R.id.textMid);
            textEnd = itemView.findViewById(R.id.textEnd);
            textState = itemView.findViewById(R.id.textState);
            textProgress = itemView.findViewById(R.id.textProgress);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
