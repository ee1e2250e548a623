/*
 * The switch is drawn entirely at draw time from the checked flag and four colour fields. Each
 * setter just stores its value and calls invalidate. Only the Paint and the RectF are kept and
 * reused between frames.
 */
package com.sylero.evidence.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a small circle at its left end when off and at its right
 * end when on. A click toggles it and tells the listener; setChecked only shows a state.
 */
public class SlideButton extends View {

    public interface SlideButtonOnCheckedListener {
        void onCheckedChangeListener(boolean isChecked);
    }

    /**
     * These are reused by every onDraw call rather than allocated per frame.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int strokeColor = Color.parseColor("#cccccc");
    private int unCheckedColor = Color.TRANSPARENT;
    private int checkedColor = Color.parseColor("#4BC067");
    private int circleColor = Color.parseColor("#cccccc");
    private boolean checked;
    private SlideButtonOnCheckedListener listener;

    public SlideButton(Context context) {
        this(context, null);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A plain View is not clickable, so without this a tap would never reach performClick and
        // the switch would not toggle unless some click listener were set.
        setClickable(true);
    }

    /**
     * Colours of the track's outline, of the track when off and when on, and of the circle when
     * off (it is white when on).
     */
    public void setSmallCircleModel(int strokeColor, int unCheckedColor, int checkedColor, int circleColor) {
        this.strokeColor = strokeColor;
        this.unCheckedColor = unCheckedColor;
        this.checkedColor = checkedColor;
        this.circleColor = circleColor;
        invalidate();
    }

    public void setOnCheckedListener(SlideButtonOnCheckedListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The flag flips before the listener runs, so the listener receives the new state.
        // super.performClick still runs any OnClickListener.
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChangeListener(checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 48 x 26 dp. On a density of 2 that is 96 x 52 px. resolveSize uses it for
        // wrap_content, takes an exact spec as given, and caps it by an at-most spec.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is 1 dp. The track is inset by that much so the outline, drawn centred on the
        // track's edge, stays inside the view. For 96 x 52 px at density 2 the track is 2..94 by
        // 2..50, so radius is 24.
        float stroke = getResources().getDisplayMetrics().density;
        track.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float radius = track.height() / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? checkedColor : unCheckedColor);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // When checked, the outline takes the fill colour, so the track reads as one solid shape.
        paint.setColor(checked ? checkedColor : strokeColor);
        canvas.drawRoundRect(track, radius, radius, paint);

        float circleRadius = radius * 0.7f;
        // The centre sits one radius in from either end, at the centre of the rounded cap. In the
        // example above that is 26 when off and 70 when on, with a circle radius of 16.8.
        float cx = checked ? track.right - radius : track.left + radius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? Color.WHITE : circleColor);
        canvas.drawCircle(cx, track.centerY(), circleRadius, paint);
    }
}
