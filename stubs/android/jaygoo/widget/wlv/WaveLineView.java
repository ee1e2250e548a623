/*
 * Drawing runs on the UI thread through invalidate(), and release() only stops it, whereas the
 * library draws on a render thread of its own that release() ends.
 */
package jaygoo.widget.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the WaveLineView library (an animated sound-wave renderer): a plain View that draws
 * one still wave line while it is started and not paused, and nothing otherwise.
 */
public class WaveLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;
    private boolean paused;

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(33, 150, 243));
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
        invalidate();
    }

    public void release() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running || paused || getWidth() == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        path.reset();
        path.moveTo(0, middle);
        for (int x = 1; x <= getWidth(); x++) {
            path.lineTo(x, middle + (float) Math.sin(x * 4 * Math.PI / getWidth()) * middle * 0.6f);
        }
        canvas.drawPath(path, paint);
    }
}
