/*
 * Draws its text in the colour from a ClickableData and hands clicks to that data's listener.
 * ClickableData carries text, colour and listener; the span itself reads only the colour and the
 * listener.
 */
package tv.miroro.zues.widget.spanny;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span drawn in its own colour with no underline.
 */
public class MyClickableSpan extends ClickableSpan {

    private final ClickableData data;

    public MyClickableSpan(Context context, ClickableData data) {
        this.data = data;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener, a click does nothing, but the span is still drawn in its colour.
        if (data.listener != null) {
            data.listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(data.color);
        // Turning the underline off after setting the colour replaces ClickableSpan's default link
        // look.
        ds.setUnderlineText(false);
    }

    public static class ClickableData {
        public final String text;
        public final int color;
        public final View.OnClickListener listener;

        public ClickableData(String text, int color, View.OnClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
