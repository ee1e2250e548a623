package com.sylero.evidence.view.camera.MeshAnimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * Plays the "captured" animation over a screenshot: the picture, laid over the view's width,
 * is drawn through a mesh that funnels it into the middle of the view's bottom edge, lower rows
 * first. The listener is told when it ends.
 */
public class CaptureAnimView extends View {

    public interface CaptureAnimListener {
        void onCaptureAnimEnd();
    }

    private static final int MESH_WIDTH = 20;
    private static final int MESH_HEIGHT = 20;
    private static final long DURATION_MS = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float[] verts = new float[(MESH_WIDTH + 1) * (MESH_HEIGHT + 1) * 2];
    private Bitmap bitmap;
    private CaptureAnimListener listener;
    private float progress;

    public CaptureAnimView(Context context) {
        this(context, null);
    }

    public CaptureAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The picture to animate; with null nothing is drawn but the animation still runs.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        progress = 0;
        invalidate();
    }

    public void setCapAnimListener(CaptureAnimListener listener) {
        this.listener = listener;
    }

    public void beginAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onCaptureAnimEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || getWidth() == 0) {
            return;
        }
        float width = getWidth();
        float height = bitmap.getHeight() * width / bitmap.getWidth();
        float targetX = width / 2;
        float targetY = getHeight();
        int index = 0;
        for (int row = 0; row <= MESH_HEIGHT; row++) {
            float fy = (float) row / MESH_HEIGHT;
            // the bottom row starts at once, the top row when half the time is gone
            float p = Math.max(0f, Math.min(1f, (progress - (1 - fy) * 0.5f) * 2));
            float y = fy * height;
            for (int col = 0; col <= MESH_WIDTH; col++) {
                float x = width * col / MESH_WIDTH;
                verts[index++] = x + (targetX - x) * p;
                verts[index++] = y + (targetY - y) * p;
            }
        }
        canvas.drawBitmapMesh(bitmap, MESH_WIDTH, MESH_HEIGHT, verts, 0, null, 0, paint);
    }
}
