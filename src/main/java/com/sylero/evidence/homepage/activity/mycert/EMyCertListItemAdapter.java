/*
 * Shows one page of notarized evidence rows, one per map in a list, each with evidence code,
 * formatted size, capture time and a thumbnail. onBindViewHolder reads the row map, asks Constant
 * for the evidence type and stored EvidenceBean, and picks the thumbnail source from the type: a
 * site favicon, a local file, an image path or a bundled drawable. Tapping a row opens
 * EvidenceWebDetailTextActivity with that row's EvidenceBean.
 */
package com.sylero.evidence.homepage.activity.mycert;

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

/**
 * 公证证据列表适配器
 */
public class EMyCertListItemAdapter extends RecyclerView.Adapter<EMyCertListItemAdapter.HolderItemItem> {

    /**
     * Each map must hold "ecCode" as a String and "size" and "ctime" as Integer; web evidence also
     * needs "url". A null list is shown as empty.
     */
    List<HashMap> mlist;

    public EMyCertListItemAdapter(List<HashMap> mlist) {
        this.mlist = mlist;
    }

    @NonNull
    @Override
    public HolderItemItem onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.viewholder_my_notarized_item, viewGroup, false);

        return new HolderItemItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderItemItem holderItem, int i) {
        HashMap map =mlist.get(i);
        String ecCode = (String) map.get("ecCode");
        // These casts unbox directly, so a missing key or a non-Integer number (for example a
        // Long) throws here.
        int size = (int) map.get("size");
        long ctimestamp = (int) map.get("ctime");

        // ctime is in seconds and ctimestamp is a long, so the product is computed in long:
        // 1,600,000,000 becomes 1,600,000,000,000 ms with no int overflow.
        long t = ctimestamp*1000;
        String time = Constant.formatTime(t);
        String fileSize = FileSizeUtil.FormetFileSize(size);

        //根据证据编号设置item的相关信息
        holderItem.textTop.setText("证据编号："+ecCode);
        holderItem.textMid.setText("证据大小："+fileSize);
        holderItem.textEnd.setText("取证时间："+time);
        //根据证据类型设置item的项目图
        //判断类型
        int evidenceType = Constant.getEvidenceType(ecCode);
        // If no detail is stored for this code, a recycled row drops its image and click handler.
        EvidenceBean mapInfo =  Constant.getEvidenceDetail(ecCode);
        if(mapInfo==null){
            holderItem.imgHead.setImageDrawable(null);
            holderItem.itemView.setOnClickListener(null);
            return;
        }

        Uri uri = null;
        // Type 0 loads the page's favicon by joining the scheme and host of "url" with
        // /favicon.ico, which drops any path or query.
        if(evidenceType==0){//网页
            String pageUrl = (String) map.get("url");
            String host = Uri.parse(pageUrl).getHost();
            uri = Uri.parse(Uri.parse(pageUrl).getScheme()+"://"+host+"/favicon.ico");
        }else if(evidenceType==1){
            String path = mapInfo.getPath();
            uri = Uri.fromFile(new File(path));
        }else if(evidenceType==2||evidenceType==4){
            String pathImage = mapInfo.getPathImage();
            uri = Uri.fromFile(new File(pathImage));
        }
        // Only types 0, 1, 2 and 4 produce a uri; types 3 and 7 use drawables below, and any other
        // type leaves imgHead unchanged.
        if(uri!=null){
            PicassoUtils.getInstance().initImageView(uri,holderItem.imgHead,75,75);
        }

        if(evidenceType==3){
            PicassoUtils.getInstance().initImageViewFromRes(R.drawable.yin,holderItem.imgHead,75,75);
        }
        if(evidenceType==7){
            PicassoUtils.getInstance().initImageViewFromRes(R.drawable.tonghua,holderItem.imgHead,75,75);
        }
        //设置item的点击事件
        holderItem.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EApplication.getContext(), EvidenceWebDetailTextActivity.class);
                // The listener captures this bind's mapInfo, so a recycled row opens the bean it
                // was last bound to. putExtra only accepts a Serializable or Parcelable object
                // here.
                intent.putExtra(Constant.EVIDENCE_DETAIL_BEAN, mapInfo);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mlist==null?0:mlist.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding only sets their content.
     */
    class HolderItemItem extends RecyclerView.ViewHolder{
        private ImageView imgHead;
        private TextView textTop;
        private TextView textMid;
        private TextView textEnd;

        public HolderItemItem(View view){
            super(view);
            imgHead = view.findViewById(R.id.imgHead);
            textTop = view.findViewById(R.id.textTop);
            textMid = view.findViewById(R.id.textMid);
            textEnd = view.findViewById(R.id.textEnd);
        }
    }

}
