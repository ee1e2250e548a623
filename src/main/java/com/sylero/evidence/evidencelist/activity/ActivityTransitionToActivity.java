/*
 * Full-screen zoomable viewer for one image path taken from the launching intent; a tap on the
 * image closes it.
 */
package com.sylero.evidence.evidencelist.activity;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.code19.library.DensityUtil;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sylero.evidence.R;
import com.sylero.evidence.base.EBaseActivity;

/**
 * 预览图片证据，以大图显示，可进行缩放缩小查看
 */

public class ActivityTransitionToActivity extends EBaseActivity {
    private SubsamplingScaleImageView iv_photo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes before the layout
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_transition_to);

        initData();
    }

    private void initData() {
        iv_photo = findViewById(R.id.iv_photo);

        String type = getIntent().getStringExtra("DETAIL_TYPE");
        String path = getIntent().getStringExtra("DETAIL_PATH");
        String frame = getIntent().getStringExtra("DETAIL_FRAME");  // 尺寸信息，格式为 "宽 x 高"

        // Web evidence opens scaled so the frame width fills the screen, e.g. a 1080-pixel screen
        // and DETAIL_FRAME "2160 x 3000" give scale 0.5, anchored at the top-left, with zoom
        // capped at 1.0; DETAIL_FRAME must then be present and start with an integer width.
        if ("Evidence_Web".equals(type)) {
            String[] sz = frame.split(" x ");
            int frameWidth = Integer.valueOf(sz[0]);
            float scal = (float) DensityUtil.getScreenW(this) / frameWidth;
            ImageSource source = ImageSource.uri(path);
            iv_photo.setImage(source, new ImageViewState(scal, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
            iv_photo.setMaxScale(scal*2);
        } else {
            // Other types open at the view's default scale.
            iv_photo.setImage(ImageSource.uri(path));
        }

        iv_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityTransitionToActivity.this.finish();
            }
        });
    }

}
