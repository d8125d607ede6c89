/*
 * Shows a one-button warning whose text comes from the "content" argument set by newInstance.
 * Confirm only forwards the click to the listener and does not close the dialog itself, and a
 * touch outside does not cancel it.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;

public class IMWarningDialog extends IMBaseDialog implements View.OnClickListener {
    private TextView contentText;

    private String content;

    private ConfirmListener confirmListener;

    public static IMWarningDialog newInstance(String content) {
        IMWarningDialog dialog = new IMWarningDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, so the text survives recreation, unlike confirmListener, which
        // is held only in a field.
        content = getArguments().getString("content");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_warning, container, false);
        contentText = (TextView) view.findViewById(R.id.content_text);
        view.findViewById(R.id.confirm_button).setOnClickListener(this);

        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onViewCreated(View view) {
        // The text is applied here because contentText is bound in createContentView, which runs
        // first.
        contentText.setText(content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_button) {
            if (confirmListener != null) {
                confirmListener.onConfirm(v);
            }
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm(View view);
    }
}
