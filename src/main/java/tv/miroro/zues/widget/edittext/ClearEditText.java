/*
 * Shows a clear icon at the end of the field only while the field has focus and text, and empties
 * the field when that icon is tapped. The view watches its own text. Focus changes, text changes
 * and setDrawable all call updateClearIcon, which adds or removes the icon, and onTouchEvent
 * treats a release over the icon's area as a clear.
 */
package tv.miroro.zues.widget.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties the field.
 */
public class ClearEditText extends EditText implements TextWatcher {

    /**
     * Null until setDrawable is called, so no icon shows before then.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(this);
    }

    public void setDrawable(Drawable drawable) {
        clearDrawable = drawable;
        if (clearDrawable != null) {
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // intrinsic size here.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = clearDrawable != null && hasFocus() && length() > 0;
        // Keeps the left, top and bottom drawables and changes only the right slot, e.g. an empty
        // field or one without focus gets null there.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, and only while the icon is showing in the right slot.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int iconStart = getWidth() - getTotalPaddingRight();
            // The hit area runs from the icon's start to the inner edge of the right padding,
            // covering the icon and the drawable padding beside it.
            if (event.getX() >= iconStart && event.getX() <= getWidth() - getPaddingRight()) {
                // The empty text sets off onTextChanged, which hides the icon again.
                setText("");
                // Returning true skips the EditText's own handling of this release.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
