/*
 * Binds the evidence rows of a notarization item, one map per row, to a RecyclerView. Each row
 * shows the code, formatted size and capture time. When a local evidence record exists for the
 * code, the row also gets an icon chosen by evidence type and opens the evidence detail page on
 * tap.
 */
package com.sylero.evidence.homepage.activity.mynotarized;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EApplication;
import com.sylero.evidence.evidencelist.activity.EvidenceWebDetailTextActivity;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.FileSizeUtil;
import com.sylero.evidence.util.PicassoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class EMyNotarizedListItemAdapter extends RecyclerView.Adapter<EMyNotarizedListItemAdapter.HolderItemItem> {

    /**
     * Held by reference and not copied; the caller mutates it and then notifies the adapter.
     */
    List<HashMap> mlist;

    public EMyNotarizedListItemAdapter(List<HashMap> mlist) {
        this.mlist = mlist;
    }

    @NonNull
    @Override
    public EMyNotarizedListItemAdapter.HolderItemItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_my_notarized_item,parent,false);
        return new HolderItemItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderItemItem holder, int position) {
        final HashMap map = mlist.get(position);
        String ecCode = (String) map.get("ecCode");
        int size = (int) map.get("size");
        // "ctime" holds seconds as an Integer; multiplying by 1000L makes the product a long, so a
        // value near 2,000,000,000 becomes milliseconds without int overflow.
        long time = (int) map.get("ctime") * 1000L;

        String fileSize = FileSizeUtil.FormetFileSize(size);
        holder.textTop.setText("证据编号：" + ecCode);
        holder.textMid.setText("证据大小：" + fileSize);
        holder.textEnd.setText("取证时间：" + Constant.formatTime(time));

        // The type derived from the code picks the icon source below.
        int evidenceType = Constant.getEvidenceType(ecCode);
        final EvidenceBean mapInfo = Constant.getEvidenceDetail(ecCode);
        // Rows without a local evidence record show only the three text lines; a recycled row
        // drops its icon and click handler.
        if (null == mapInfo) {
            holder.imgHead.setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
            return;
        }

        Uri uri = null;
        // A web capture uses its site's favicon: the scheme and host of the row's "url" are kept
        // and "/favicon.ico" is appended.
        if (evidenceType == 0) {
            String url = (String) map.get("url");
            // 获取网站图标
            String host = Uri.parse(url).getHost();
            String scheme = Uri.parse(url).getScheme();
            uri = Uri.parse(scheme + "://" + host + "/favicon.ico");
        } else if (evidenceType == 1) {
            String path = mapInfo.getPath();
            uri = Uri.fromFile(new File(path));
        } else if (evidenceType == 2 || evidenceType == 4) {
            String pathImage = mapInfo.getPathImage();
            uri = Uri.fromFile(new File(pathImage));
        }

        // Types 3 and 7 leave uri null and use bundled drawables instead; any other type sets no
        // icon.
        if (uri != null) {
            PicassoUtils.getInstance().initImageView(uri, holder.imgHead, 75, 75);
        }
        if (evidenceType == 3) {
            PicassoUtils.getInstance().initImageViewFromRes(R.drawable.yin, holder.imgHead, 75, 75);
        }
        if (evidenceType == 7) {
            PicassoUtils.getInstance().initImageViewFromRes(R.drawable.tonghua, holder.imgHead, 75, 75);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the row's (activity) context, with the evidence bean passed as an
                // extra for the detail page.
                Intent intent = new Intent(EApplication.getContext(), EvidenceWebDetailTextActivity.class);
                intent.putExtra(Constant.EVIDENCE_DETAIL_BEAN,mapInfo);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        if (mlist == null)
            return 0;
        else
            return mlist.size();
    }

    /**
     * Looks up the icon and three text views once per inflated row so that binding only sets their
     * content.
     */
    class HolderItemItem extends RecyclerView.ViewHolder{
        private ImageView imgHead;

        private TextView textTop;
        private TextView textMid;
        private TextView textEnd;

        public HolderItemItem(View itemView) {
            super(itemView);
            imgHead =itemView.findViewById(R.id.imgHead);
            textTop =itemView.findViewById(R.id.textTop);
            textMid =itemView.findViewById(R.id.textMid);
            textEnd =itemView.findViewById(R.id.textEnd);
        }
    }
}
