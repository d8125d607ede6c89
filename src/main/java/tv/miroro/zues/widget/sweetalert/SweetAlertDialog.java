/*
 * Confirm dialog whose texts, colour, backgrounds, icon and visibility flags are stored in fields
 * and copied onto the views by refresh(). The setters may run before or after show(). Before
 * onCreate the views are null and refresh() returns early; onCreate then finds the views and
 * applies everything stored so far. After that, each setter updates the views at once. A button
 * click goes to the matching OnSweetClickListener, or dismisses the dialog when none is set.
 */
package tv.miroro.zues.widget.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.zues.R;

/**
 * A confirm dialog: optional icon and title, a content text, a cancel and a confirm button. The
 * setters chain.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;

    private CharSequence titleText;
    private CharSequence contentText;
    private CharSequence cancelText;
    private CharSequence confirmText;
    /**
     * Boxed so that null means no colour was set, and the layout's own text colour stays.
     */
    private Integer confirmTextColor;
    private Drawable iconDrawable;
    private Drawable cancelBackground;
    private Drawable confirmBackground;
    /**
     * These flags work together with the content: title and content also hide when their text is
     * empty, and the icon hides whenever no drawable is set.
     */
    private boolean showTitle = true;
    private boolean showContent = true;
    private boolean showCancel = true;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;

    public SweetAlertDialog(Context context) {
        this(context, 0);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.zues_widget_alert_dialog);
        // Back cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zues_widget_dialog_sweet_alert);
        iconView = (ImageView) findViewById(R.id.zues_sweet_icon);
        titleView = (TextView) findViewById(R.id.zues_sweet_title);
        contentView = (TextView) findViewById(R.id.zues_sweet_content);
        cancelButton = (TextView) findViewById(R.id.zues_sweet_cancel);
        confirmButton = (TextView) findViewById(R.id.zues_sweet_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Applies values set before show(). Those setters ran while the views were still null, so
        // without this call they would have no effect.
        refresh();
    }

    private void refresh() {
        // confirmButton stands in for all the views here; onCreate assigns them together, so null
        // means the layout has not been inflated yet.
        if (confirmButton == null) {
            return;
        }
        iconView.setImageDrawable(iconDrawable);
        iconView.setVisibility(iconDrawable != null ? View.VISIBLE : View.GONE);
        titleView.setText(titleText);
        // Null or empty text hides the view even when showTitle is true; content follows the same
        // rule.
        titleView.setVisibility(showTitle && !TextUtils.isEmpty(titleText) ? View.VISIBLE : View.GONE);
        contentView.setText(contentText);
        contentView.setVisibility(showContent && !TextUtils.isEmpty(contentText) ? View.VISIBLE : View.GONE);
        // A null text keeps the layout's default label rather than blanking it. The same holds for
        // the confirm colour and both backgrounds: once set, they cannot be set back to the
        // default through these setters.
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        if (confirmTextColor != null) {
            confirmButton.setTextColor(confirmTextColor);
        }
        if (cancelBackground != null) {
            cancelButton.setBackground(cancelBackground);
        }
        if (confirmBackground != null) {
            confirmButton.setBackground(confirmBackground);
        }
    }

    @Override
    public void onClick(View v) {
        // When a listener is set the dialog stays open, and the listener has to dismiss it if that
        // is wanted.
        if (v == cancelButton) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(this);
            } else {
                dismiss();
            }
        } else if (v == confirmButton) {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            } else {
                dismiss();
            }
        }
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setContentText(CharSequence text) {
        contentText = text;
        refresh();
        return this;
    }

    /**
     * Forwards to setContentText.
     */
    public SweetAlertDialog setContent(CharSequence text) {
        return setContentText(text);
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        refresh();
        return this;
    }

    /** Confirm button text colour, e.g. "#ff5959". */
    public SweetAlertDialog setConfirmTextColor(String color) {
        // Color.parseColor throws IllegalArgumentException for an unknown colour string, before
        // anything is stored or refreshed.
        confirmTextColor = Color.parseColor(color);
        refresh();
        return this;
    }

    /**
     * Forwards to setConfirmTextColor, so it colours the confirm text, not the button.
     */
    public SweetAlertDialog setConfirmColor(String color) {
        return setConfirmTextColor(color);
    }

    /** Cancel button background. */
    public SweetAlertDialog setCancelBackground(Drawable background) {
        cancelBackground = background;
        refresh();
        return this;
    }

    /** Confirm button background. */
    public SweetAlertDialog setConfirmBackground(Drawable background) {
        confirmBackground = background;
        refresh();
        return this;
    }

    public SweetAlertDialog setIconDrawable(Drawable drawable) {
        iconDrawable = drawable;
        refresh();
        return this;
    }

    public SweetAlertDialog showTitleText(boolean show) {
        showTitle = show;
        refresh();
        return this;
    }

    public SweetAlertDialog showContentText(boolean show) {
        showContent = show;
        refresh();
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        refresh();
        return this;
    }

    public void dismissWithAnimation() {
        // Dismisses at once with no animation. close, dismissDialog, closeDialog and hideDialog
        // all forward here.
        dismiss();
    }

    public void close() {
        dismissWithAnimation();
    }

    public void dismissDialog() {
        dismissWithAnimation();
    }

    public void closeDialog() {
        dismissWithAnimation();
    }

    public void hideDialog() {
        dismissWithAnimation();
    }

    /** A click on one of the dialog's buttons. */
    public interface OnSweetClickListener {
        /**
         * Receives the dialog itself, so the handler can dismiss it or change it.
         */
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
