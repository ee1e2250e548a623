/*
 * Shows EvidenceBean rows in a RecyclerView and drives each row's upload control. onBindViewHolder
 * hands a bean to a holder, which fills the thumbnail (chosen by evidence type), organization,
 * remark, time and checkbox, and picks between upload icon, progress ring and uploaded icon.
 * Tapping the icon asks the server for an upload address and block size, then hands an
 * EUploadModel to EUploadManage. On later binds the holder finds that model in EUploadManage's
 * arrModel by evidence id and attaches a progress callback. Row and delete-button taps go to the
 * shared LItemTouchHelper.
 */
package com.sylero.evidence.evidencelist;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.R;
import com.sylero.evidence.base.BaseBean;
import com.sylero.evidence.base.BaseHolder;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.LItemTouchHelper;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadManage;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadModel;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.PicassoUtils;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.CircleProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 证据列表适配器，提供 recyclerview 条目中的布局信息，及部分点击事件
 */

public class EvidenceListAdapter extends RecyclerView.Adapter<EvidenceListAdapter.EvidenceListHolder> {

    private LayoutInflater inflater;
    private LItemTouchHelper helper;
    private List<EvidenceBean> beanList;
    private boolean isCanUpload;

    public EvidenceListAdapter(Context context, List<EvidenceBean> beanList, LItemTouchHelper helper) {
        this.beanList = beanList;
        this.helper = helper;
        this.inflater = LayoutInflater.from(context);

        // Read once per adapter, so every bind by this adapter uses the same upload setting.
        isCanUpload = Constant.isCanUpload();
    }

    /**
     * Keeps the given list reference as is and redraws every row; a null list shows zero rows
     * through getItemCount.
     */
    public void updateList(List<EvidenceBean> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EvidenceListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EvidenceListHolder holder = new EvidenceListHolder(
                inflater.inflate(R.layout.notarized_item, parent, false));
        holder.setLItemTouchHelper(helper);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EvidenceListHolder holder, int position) {
        holder.onBind(beanList.get(position));
    }

    @Override
    public int getItemCount() {
        return beanList == null ? 0 : beanList.size();
    }

    /**
     * Posts an empty parameter map to ask for an upload address. On success it swaps the icon for
     * the progress ring, starts the upload, then rebinds all rows so onBind can look the evidence
     * up through findUpload and attach its progress callback.
     */
    private void onUpload(final ImageView imgUpload, final CircleProgressBar circleProgressBar, final EvidenceBean evidenceBean) {
        HashMap<String, Object> para_post = new HashMap<>();
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/getUploadEcUrl", para_post, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject jsonObject) {
                String url = jsonObject.getString("url");
                int maxPostSize = jsonObject.getInteger("maxPostSize");

                // 更改布局显示状态
                imgUpload.setVisibility(View.GONE);
                circleProgressBar.setVisibility(View.VISIBLE);

                uploadFile(url, maxPostSize, evidenceBean);  // 开始进行证据上传
                notifyDataSetChanged();
            }
        });
    }

    private void uploadFile(String url, int maxPostSize, EvidenceBean evidenceBean) {
        EUploadModel model = new EUploadModel();

        String path = evidenceBean.getPath();
        String ecCode = evidenceBean.getEvidenceId();
        String applyId = "";

        model.setPath(path);
        model.setEcCode(ecCode);
        model.setUrlStr(url);
        model.setApplyId(applyId);
        // maxPostSize is taken as megabytes and turned into bytes, e.g. 4 gives 4 * 1024 * 1024 =
        // 4194304; the product is an int, so this holds for values up to 2047.
        model.setBlockSize(maxPostSize * 1024 * 1024);
        EUploadManage.getInstance().uploadFile(model);
    }

    /**
     * 查找所有上传任务中，证据 id 相同的项
     */
    private EUploadModel findUpload(String ecCode) {
        // Linear scan of the manager's shared list; the first model with an equal evidence id
        // wins, and null means the list holds none for it.
        for (EUploadModel model : EUploadManage.getInstance().arrModel) {
            if (model.getEcCode().equals(ecCode)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Holders are reused across positions, so onBind resets every view it touches and records
     * boundEcCode for callbacks made on earlier binds.
     */
    public class EvidenceListHolder extends BaseHolder {

        private LinearLayout items;
        private CheckBox checkBox;
        private ImageView imageView;
        private TextView organization, mark, time;
        private ImageView imgUpload;
        private CircleProgressBar circleProgressBar;
        private final Button ad_item_btnDelete;
        // The evidence this holder shows now. An upload callback drives the views only while it
        // is the callback's own evidence.
        private String boundEcCode;

        public EvidenceListHolder(View itemView) {
            super(itemView);
            items = itemView.findViewById(R.id.items);
            checkBox = itemView.findViewById(R.id.checkbox);
            imageView = itemView.findViewById(R.id.imageView);
            organization = itemView.findViewById(R.id.organization);
            mark = itemView.findViewById(R.id.mark);
            time = itemView.findViewById(R.id.time);
            imgUpload = itemView.findViewById(R.id.img_upload);
            circleProgressBar = itemView.findViewById(R.id.circleProgressBar);
            ad_item_btnDelete = itemView.findViewById(R.id.ad_item_btnDelete);

            items.setOnClickListener(this);
            ad_item_btnDelete.setOnClickListener(this);
        }

        @Override
        public void onBind(final BaseBean item) {
            final EvidenceBean evidenceBean = (EvidenceBean) item;
            // Set before any callback is attached; callbacks from earlier binds compare their own
            // id with this and stop touching these views once it differs.
            boundEcCode = evidenceBean.getEvidenceId();

            // 根据证据表中，证据是否上传，展示相关布局
            if (evidenceBean.getIsUploaded() > 0) {
                // 显示已上传检测过的图标样式
                imgUpload.setVisibility(View.VISIBLE);
                // A disabled view does not deliver taps, so the upload listener set further down
                // stays silent for uploaded evidence.
                imgUpload.setEnabled(false);

                imgUpload.setImageDrawable(getContext().getDrawable(R.drawable.uploaded));
                circleProgressBar.setVisibility(View.GONE);
            } else {
                // 上传任务回调
                imgUpload.setVisibility(View.VISIBLE);
                imgUpload.setEnabled(true);
                imgUpload.setImageDrawable(getContext().getDrawable(R.drawable.upload));

                final String ecCode = evidenceBean.getEvidenceId();
                // Non-null only while EUploadManage still lists a model for this evidence, e.g.
                // after a tap on the icon and the rebind that follows it.
                EUploadModel model = findUpload(ecCode);
                if (model != null) {
                    circleProgressBar.setVisibility(View.VISIBLE);
                    imgUpload.setVisibility(View.GONE);
                    // The fraction is scaled to the ring's 0 to 100 range and truncated, e.g.
                    // 0.427 gives 42.
                    circleProgressBar.setProgress((int) (100 * model.getPercent()));

                    // The callback captures this holder's views and this evidenceBean. A recycled
                    // holder shows another evidence, so its views are then left alone.
                    model.setCallBack(new EUploadModel.UploadCallBack() {
                        @Override
                        public void uploadProgress(float progress, String ecHash) {
                            // Views change only while this holder still shows the evidence that
                            // owns the callback; logging and the completion step below run either
                            // way.
                            if (ecCode.equals(boundEcCode)) {
                                circleProgressBar.setVisibility(View.VISIBLE);
                                imgUpload.setVisibility(View.GONE);
                                circleProgressBar.setProgress((int) (100 * progress));
                            }
                            Log.d(Constant.ETag, "uploadProgress = " + progress);

                            // Completion needs progress exactly equal to 1f. The bean is marked
                            // uploaded even if the holder has moved on, so its next bind shows the
                            // uploaded icon.
                            if (progress == 1f) {
                                // 已上传检测过的证据
                                evidenceBean.setIsUploaded(1);

                                // The Handler posts to the looper of the thread running this
                                // callback; the two-second delay keeps the full ring on screen
                                // before it is replaced.
                                new Handler().postDelayed(new Runnable(){
                                    public void run() {
                                        // Checked again because the holder may have been rebound
                                        // during the delay.
                                        if (!ecCode.equals(boundEcCode)) return;
                                        imgUpload.setVisibility(View.VISIBLE);
                                        imgUpload.setImageDrawable(getContext().getDrawable(R.drawable.uploaded));
                                        imgUpload.setEnabled(false);
                                        circleProgressBar.setVisibility(View.GONE);
                                    }
                                }, 2000);  // 2 秒延迟
                            }
                        }
                    });
                } else {
                    imgUpload.setVisibility(View.VISIBLE);
                    circleProgressBar.setVisibility(View.GONE);
                }
            }

            // 不允许上传时，隐藏证据上传及上传进度展示按钮
            if (! isCanUpload) {
                // Runs after every branch above, so when uploads are not allowed both controls end
                // hidden whatever the upload state.
                imgUpload.setVisibility(View.GONE);
                circleProgressBar.setVisibility(View.GONE);
            }

            // Replaced on every bind so a tap uploads the bean shown now, not one from an earlier
            // position.
            imgUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUpload(imgUpload, circleProgressBar, evidenceBean);
                }
            });

            // 根据所属证据选定布局中加载的图片
            switch(Constant.getEvidenceType(evidenceBean.getEvidenceId())) {
                // Type 0 loads a remote icon built from the bean's url, passing R.drawable.wu;
                // types not listed leave the image view as it was.
                case 0:
                    PicassoUtils.getInstance().loadImageView(Constant.getWebIconUrl(evidenceBean.getUrl()), R.drawable.wu, imageView);
                    break;
                case 1:
                    // Type 1 decodes the evidence file itself at 75 by 75; types 2 and 4 use the
                    // separate image path instead.
                    PicassoUtils.getInstance().initImageView(Uri.fromFile(new File(evidenceBean.getPath())), imageView, 75, 75);
                    break;
                case 2:
                case 4:
                    PicassoUtils.getInstance().initImageView(Uri.fromFile(new File(evidenceBean.getPathImage())), imageView, 75, 75);
                    break;
                case 3:
                case 7:
                    imageView.setImageResource(R.drawable.yin);
                    break;
            }

            organization.setText(Constant.getOrganizationName(evidenceBean.getOrganization()));
            String mark_str = evidenceBean.getMark();
            // A null or empty remark is shown as 无.
            if(mark_str == null || mark_str.isEmpty())
                mark_str = "无";
            mark.setText(mark_str);

            // getTime is read as milliseconds since the epoch and shown to the second in the
            // device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(evidenceBean.getTime());

            time.setText(sdf.format(date));

            // The old listener is removed first; otherwise setChecked below would write this
            // bean's state into the bean from the holder's previous bind.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setVisibility(evidenceBean.getCheckvisiable());
            checkBox.setChecked(evidenceBean.isStatus());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    evidenceBean.setStatus(b);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Both the row container and the delete button land here; touch, inherited from
            // BaseHolder, gets the holder and the tapped view so the two can be told apart.
            touch.onItemViewClick(this, v);
        }
    }
}
