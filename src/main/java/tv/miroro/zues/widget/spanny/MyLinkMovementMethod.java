/*
 * Movement method for TextViews with clickable spans. It swallows the ACTION_UP that ends a long
 * press and lets touches outside any span fall through. Whatever handles the long press calls
 * setLongPressed(true); the next ACTION_UP consumes the flag and clears it, and every ACTION_DOWN
 * clears it as well.
 */
package tv.miroro.zues.widget.spanny;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that leaves a touch that ended a long press alone, so a long press on a
 * link (to copy the text) does not also click it.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

    /**
     * getInstance() creates one instance lazily and shares it with every TextView that uses it, so
     * longPressed is a single flag for all of them.
     */
    private static MyLinkMovementMethod instance;
    private boolean longPressed;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new MyLinkMovementMethod();
        }
        return instance;
    }

    public void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts with the flag cleared, so a stale long press cannot swallow
            // a later tap.
            longPressed = false;
        }
        if (action == MotionEvent.ACTION_UP && longPressed) {
            longPressed = false;
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // Turns the touch point into a character offset: padding is taken off and scroll is
            // added. When no ClickableSpan covers that offset, returning false leaves the touch to
            // the TextView or its parent instead of LinkMovementMethod.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (spans.length == 0) {
                return false;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
