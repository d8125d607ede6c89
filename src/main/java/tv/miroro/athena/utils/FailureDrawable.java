/*
 * Draws a nine-patch bubble stretched over the whole bounds and, when an icon is given, the icon
 * centred on top of it. The icon is nudged by half of padding: to the right for sender bubbles and
 * to the left otherwise. Alpha and the colour filter reach only the icon's paint, because the
 * bubble is drawn without that paint. getConstantState hands out new drawables that hold the same
 * bubble, bitmap and values.
 */
package tv.miroro.athena.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * What an image message shows when its picture cannot load: the bubble background stretched to
 * the bounds with the placeholder icon in the middle, kept pad pixels off the bubble's tail side.
 */
public class FailureDrawable extends Drawable {
    private final NinePatch bubble;
    private final Bitmap icon;
    private final int padding;
    private final boolean fromSender;
    /**
     * Only the icon is drawn with this paint; it keeps bitmap filtering on, plus whatever alpha
     * and colour filter are set later.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public FailureDrawable(NinePatch bubble, Bitmap icon, int padding, boolean fromSender) {
        this.bubble = bubble;
        this.icon = icon;
        this.padding = padding;
        this.fromSender = fromSender;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        bubble.draw(canvas, bounds);
        if (icon != null) {
            // The icon moves half the padding, e.g. padding 10 in bounds 0..200 with a 40 px icon
            // gives left 100 - 20 + 5 = 85 for a sender and 75 otherwise; integer division makes
            // padding 5 shift by 2 or -2.
            int shift = fromSender ? padding : -padding;
            int left = bounds.centerX() - icon.getWidth() / 2 + shift / 2;
            int top = bounds.centerY() - icon.getHeight() / 2;
            canvas.drawBitmap(icon, left, top, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The drawable is always reported as translucent, whatever the alpha, so a view never
        // treats it as covering what lies beneath.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return new ConstantState() {
            @Override
            public Drawable newDrawable() {
                // The copy refers to the same NinePatch and Bitmap objects but gets its own Paint,
                // so alpha or a filter set on one drawable does not reach the other.
                return new FailureDrawable(bubble, icon, padding, fromSender);
            }

            @Override
            public int getChangingConfigurations() {
                return 0;
            }
        };
    }
}
