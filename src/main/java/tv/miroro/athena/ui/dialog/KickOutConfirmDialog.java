/*
 * Shows a confirmation with a title, a cancel button and a confirm button, and uses the radio
 * button's label for the content text. It is assembled through Builder, which passes title and
 * content as arguments and the listener as a plain field. The dialog is sized in onStart. Cancel
 * always dismisses. Confirm hands the radio button's checked state and the dialog to the listener,
 * which then decides whether to dismiss; with no listener, confirm just dismisses.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.zues.utils.AppUtils;

public class KickOutConfirmDialog extends IMBaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;
    private RadioButton ignoreCheckBox;
    private ConfirmClickListener confirmListener;

    private String title;
    private String content;

    public static KickOutConfirmDialog newInstance(Builder builder) {
        KickOutConfirmDialog dialog = new KickOutConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", builder.title);
        bundle.putString("content", builder.content);
        dialog.setArguments(bundle);
        // The listener is kept only in a field, not in the arguments bundle.
        dialog.setConfirmListener(builder.confirmListener);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing values fall back to empty strings, so a Builder without a title or content still
        // shows blank text.
        title = bundle.getString("title", "");
        content = bundle.getString("content", "");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_qq_kick_out_confirm, container, false);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(title);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        ignoreCheckBox = (RadioButton) view.findViewById(R.id.rb_ignore);
        // The content string is used as the label of the radio button whose checked state is
        // passed to the listener.
        ignoreCheckBox.setText(content);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is the screen width less 40dp on each side; for example, 1080px at density 3 gives
        // 1080 - 2 * 120 = 840.
        int width = AppUtils.getScreenSize(getActivity()).x - AppUtils.dp2px(context, 40F) * 2;
        setDialogSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view) {

    }

    private void setConfirmListener(ConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (view.getId() == R.id.tv_confirm) {
            if (confirmListener != null) {
                // The dialog itself is passed so the listener can dismiss it after acting on the
                // checked state.
                confirmListener.onConfirm(ignoreCheckBox.isChecked(), this);
            } else {
                dismiss();
            }
        }
    }

    public interface ConfirmClickListener {
        void onConfirm(boolean checked, KickOutConfirmDialog dialog);
    }

    /**
     * Collects the optional title, content and listener; build calls newInstance, so unset fields
     * reach the dialog as null.
     */
    public static class Builder {
        private String title;
        private String content;
        private KickOutConfirmDialog.ConfirmClickListener confirmListener;

        public Builder() {

        }

        public KickOutConfirmDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public KickOutConfirmDialog.Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public KickOutConfirmDialog.Builder setConfirmListener(KickOutConfirmDialog.ConfirmClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public KickOutConfirmDialog build() {
            return KickOutConfirmDialog.newInstance(this);
        }
    }
}
