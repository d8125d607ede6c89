/*
 * Draws a white outline circle and a filled wedge whose sweep follows progress; setProgress clamps
 * the value and redraws.
 */
package tv.miroro.zues.widget.photoview.hugephoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie that fills clockwise from 12 o'clock with the load progress, 0 to 100.
 */
public class ProgressPieView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are clamped: 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle takes the shorter side and is centred, so a 200 by 100 view gets a 100 px
        // circle from x 50 to 150.
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        // One paint serves both calls, so its style is set before each of them.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.FILL);
        // At progress 25 the sweep is 360 * 25 / 100 = 90 degrees. Passing true draws a wedge
        // through the centre instead of a bare arc.
        canvas.drawArc(oval, -90, 360f * progress / 100, true, paint);
    }
}
