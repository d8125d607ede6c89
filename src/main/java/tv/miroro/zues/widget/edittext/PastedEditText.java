/*
 * Tells an optional listener each time a paste or paste-as-plain-text item from the text context
 * menu has been handled.
 */
package tv.miroro.zues.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells its listener after a paste from the context menu.
 */
public class PastedEditText extends EditText {

    private Listener listener;

    public PastedEditText(Context context) {
        super(context);
    }

    public PastedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PastedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass runs first, so by the time onPaste is called the pasted text is already
        // in the field.
        boolean handled = super.onTextContextMenuItem(id);
        // The listener hears of the paste whether or not super reported it handled; other menu
        // items, such as cut or copy, pass through silently.
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && listener != null) {
            listener.onPaste();
        }
        return handled;
    }

    public interface Listener {
        void onPaste();
    }
}
