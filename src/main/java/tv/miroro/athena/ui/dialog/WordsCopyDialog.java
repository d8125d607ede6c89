/*
 * Offers a copy action, and optionally a report action, for the text of a TextView, then restores
 * the view's look when the dialog stops. The static show helpers put the text into the arguments,
 * show the dialog, point it at the source view, give that view a highlight background and set a
 * long-press flag on the shared MyLinkMovementMethod. The copy button puts the text on the
 * clipboard; the report button hands off to an OnItemClickListener. onStop undoes the highlight by
 * restoring a saved drawable, removing marker spans, or setting a plain background color.
 */
package tv.miroro.athena.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.zues.NoDoubleClickListener;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;

/**
 * 弹窗复制对话框
 */

public class WordsCopyDialog extends IMBaseDialog {
    private CharSequence content;
    private TextView contentView;
    /**
     * When set, onStop restores this drawable onto the target view instead of any other cleanup.
     */
    private Drawable backgroundDrawable = null;
    /**
     * Read from the "report" argument; controls whether the second action and its divider are
     * shown.
     */
    private boolean reportMode;
    private OnItemClickListener itemClickListener;
    /**
     * Chooses, when no drawable was saved, between removing marker spans and resetting the
     * background color.
     */
    private boolean clearSpans = false;
    /**
     * -1 means no color resource was given, so onStop falls back to transparent.
     */
    private int backgroundColorRes = -1;

    @Override
    public void onViewCreated(View view) {

    }

    /**
     * Called after the dialog dismisses when the report action is tapped.
     */
    public interface OnItemClickListener{
        void    onItemClick();
    }

    public void setOnItemClickListener (OnItemClickListener listener){
        itemClickListener=listener;
    }

    public static WordsCopyDialog newInstance(CharSequence content) {

        WordsCopyDialog dialog = new WordsCopyDialog();
        Bundle args = new Bundle();
        args.putCharSequence("content", content);
        dialog.setArguments(args);
        return dialog;
    }

    public static WordsCopyDialog newInstanceWithReport(CharSequence content, boolean report) {

        WordsCopyDialog dialog = new WordsCopyDialog();
        Bundle args = new Bundle();
        args.putCharSequence("content", content);
        // The report flag goes in the arguments with the content so both survive fragment
        // recreation.
        args.putBoolean("report",report);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Missing content defaults to an empty string, so copying then puts empty text on the
        // clipboard.
        content = args.getCharSequence("content", "");
        reportMode=args.getBoolean("report");
    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_dialog_words_copy, container, false);
        root.findViewById(R.id.tv_operate_01).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ClipboardManager clip = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has a null label; the dialog closes before the toast confirms the copy.
                clip.setPrimaryClip(ClipData.newPlainText(null, content));

                dismiss();
                T.show(context, context.getString(R.string.im_str_copy_success));
            }
        });
        if(reportMode){
            root.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
            root.findViewById(R.id.tv_operate_02).setVisibility(View.VISIBLE);
            root.findViewById(R.id.tv_operate_02).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // Dismisses first, then calls the listener only if one was set.
                    dismiss();
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick();
                    }
                }
            });
        }else{
            root.findViewById(R.id.v_line).setVisibility(View.GONE);
            root.findViewById(R.id.tv_operate_02).setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Does nothing unless a target view was set; the first matching branch wins: saved
        // drawable, then span removal, then background color.
        if (contentView != null) {
            if (backgroundDrawable == null) {
                if (clearSpans) {
                    if (contentView.getText() instanceof Spannable) {
                        Spannable content = (Spannable) contentView.getText();
                        if (content != null) {
                            CopyBackgroundColorSpan[] bcss = content.getSpans(0,
                                    content.length(), CopyBackgroundColorSpan.class);
                            if (bcss != null && bcss.length > 0) {
                                // Removing from the last found span back to the first; since
                                // removal is by type, other BackgroundColorSpans stay.
                                for (int i = bcss.length - 1; i >= 0; i--) {
                                    content.removeSpan(bcss[i]);
                                }
                            }
                        }
                    }
                } else {
                    if (backgroundColorRes == -1) {
                        contentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    } else {
                        contentView.setBackgroundColor(
                                getResources().getColor(backgroundColorRes));
                    }
                }
            } else {
                contentView.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Leaves a 40dp margin on each side; e.g. a 1080px screen at density 3 gives 1080 - 2 ×
        // 120 = 840px.
        int widthReal = AppUtils.getScreenSize(getActivity()).x - AppUtils.dp2px(context, 40) * 2;
        setSize(widthReal, -2);
    }

    public void setTargetTextView(TextView textView) {
        contentView = textView;
    }

    private static class CopyBackgroundColorSpan extends BackgroundColorSpan {
        protected CopyBackgroundColorSpan() {
            // Color 0 is fully transparent; the subclass exists so its spans can be found and
            // removed by type.
            super(0);
        }
    }

    /**
     * Same as showCopyDialog but with the report action enabled and a listener for it.
     */
    public static void showCopyDialogWithReport(TextView v, FragmentManager fragmentManager, Drawable backgroundDrawable, Drawable spanColorSpan,OnItemClickListener listener) {
        WordsCopyDialog dialog = WordsCopyDialog.newInstanceWithReport(v.getText(),true);
        dialog.show(fragmentManager, "wordsCopyDialog");
        dialog.setTargetTextView(v);
        dialog.backgroundDrawable = backgroundDrawable;
        ((MyLinkMovementMethod)MyLinkMovementMethod.getInstance()).setLongPressed(true);
        v.setBackgroundDrawable(spanColorSpan);
        dialog.setOnItemClickListener(listener);
    }

    /**
     * The target view, saved drawable and listener are set after show because they are read only
     * on click or in onStop, after the dialog has started.
     */
    public static void showCopyDialog(TextView v, FragmentManager fragmentManager, Drawable backgroundDrawable, Drawable spanColorSpan) {
        WordsCopyDialog dialog = WordsCopyDialog.newInstance(v.getText());
        dialog.show(fragmentManager, "wordsCopyDialog");
        dialog.setTargetTextView(v);
        dialog.backgroundDrawable = backgroundDrawable;
        ((MyLinkMovementMethod) MyLinkMovementMethod.getInstance()).setLongPressed(true);
        // The highlight is applied immediately and undone by onStop using the saved
        // backgroundDrawable.
        v.setBackgroundDrawable(spanColorSpan);
    }

}
