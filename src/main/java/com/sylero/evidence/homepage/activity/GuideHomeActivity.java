/*
 * Shows a full-screen guide image from the assets, named by the "imageName" extra plus ".jpg",
 * scaled so that a 750-pixel-wide image fills the screen width, with an arrow running the
 * alpha_repeat animation. Panning the image removes the arrow for good, and the close button
 * finishes the screen with a fade-out.
 */
package com.sylero.evidence.homepage.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.code19.library.DensityUtil;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sylero.evidence.R;

public class GuideHomeActivity extends AppCompatActivity {
    private ImageView imgArrow;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_guide);
        initView();
    }

    private void initView(){
        ImageView imageView=findViewById(R.id.img_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Uses alpha_out as the exit animation and no enter animation for the screen
                // below.
                overridePendingTransition(0,R.anim.alpha_out);
            }
        });
        imgArrow=findViewById(R.id.img_arrow);
        AlphaAnimation anim=(AlphaAnimation)AnimationUtils.loadAnimation(this,R.anim.alpha_repeat);
        imgArrow.startAnimation(anim);

        SubsamplingScaleImageView defaultView = findViewById(R.id.img_guide);
        ImageSource imageSource;
        Intent intent=getIntent();
        imageSource = ImageSource.asset(intent.getStringExtra("imageName")+".jpg");
        // On a 1080-pixel-wide screen, 1080/750 = 1.44, so the image's 750-pixel width maps to the
        // full screen; zoom is then turned off to keep that scale.
        float scale= DensityUtil.getScreenW(this)/750f;
        defaultView.setImage(imageSource, new ImageViewState(scale, new PointF(0, 0), 0));
        defaultView.setZoomEnabled(false);
        defaultView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            @Override
            public void onScaleChanged(float newScale, int origin) {

            }

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
                // Any move of the visible center hides the arrow; clearing the animation first
                // stops its repeat.
                imgArrow.clearAnimation();
                imgArrow.setVisibility(View.GONE);
            }
        });
    }
}
