/*
 * Single-button message dialog with an optional title and optional content. newInstance puts the
 * three strings into the fragment arguments, and onCreate reads them into fields. initView then
 * applies the fields to the views, hiding empty parts and falling back to a default button label.
 * The confirm button calls confirmClickListener when one is set and dismisses otherwise.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;

public class SingleButtonDialog extends IMBaseDialog implements View.OnClickListener {

    private TextView titleView;

    private TextView contentView;

    private TextView confirmView;

    private String title;

    private CharSequence content;

    private String confirmText;

    private View.OnClickListener confirmClickListener;

    /**
     * The strings travel in the arguments Bundle, which the fragment framework keeps when the
     * dialog is recreated, so onCreate can always read them back.
     */
    public static SingleButtonDialog newInstance(String title,
            String content,
            String confirmButton) {
        SingleButtonDialog instance = new SingleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("confirmButton", confirmButton);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        String contentStr = bundle.getString("content");
        // An empty content string leaves content null, which makes initView hide the content view.
        if (!Utils.isEmpty(contentStr)) {
            content = contentStr;
        }
        confirmText = bundle.getString("confirmButton");
    }

    @Override
    public View createContentView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_dialog_single_button, container, false);
        titleView = (TextView)root.findViewById(R.id.tv_title);
        contentView = (TextView)root.findViewById(R.id.tv_content);
        confirmView = (TextView)root.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        return root;
    }

    @Override
    public void initView(View view) {
        // A null or empty title hides the title row entirely.
        if (Utils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (content != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        } else {
            contentView.setVisibility(View.GONE);
        }
        // A missing button text falls back to the im_confirm string, which is stored back into the
        // field.
        if (Utils.isEmpty(confirmText)) {
            confirmText = context.getString(R.string.im_confirm);
        }
        confirmView.setText(confirmText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is the screen width minus 15dp on each side, e.g. 1080 px at density 3 gives 1080
        // - 90 = 990 px; the height wraps the content.
        setDialogSize(AppUtils.getScreenSize(getActivity()).x - (2 * AppUtils.dp2px(context, 15.0F)),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // A set listener replaces the default dismiss, so it has to close the dialog itself
            // when needed.
            if (confirmClickListener != null) {
                confirmClickListener.onClick(v);
            } else {
                dismiss();
            }
        }
    }
}
