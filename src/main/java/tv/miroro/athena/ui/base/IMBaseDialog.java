/*
 * Base dialog fragment that takes the host activity as its context in onCreate, applies a no-title
 * dialog style, and makes the dialog close on an outside touch with a window animation. Views are
 * built through a chain of overridable methods: createView to createContentView to
 * initView(inflater, …), then initViews to initView(View), then onViewCreated(View) after the
 * framework callback. show and dismiss commit while allowing state loss. All four state checks
 * return isDismissed(). The sizing helpers change the dialog's window and do nothing until the
 * dialog and its window exist.
 */
package tv.miroro.athena.ui.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import tv.miroro.athena.R;
import tv.miroro.zues.utils.AppUtils;

/**
 * IMBase Dialog
 */

public abstract class IMBaseDialog extends DialogFragment {
    /**
     * Host activity captured in onCreate; isDismissed treats a null value as dismissed.
     */
    protected Context context;
    protected ProgressDialog progressDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The style is set in onCreate, so it is in place before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.im_alert_dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Every dialog closes on an outside touch unless a subclass changes this after creation.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.im_alert_dialog_animation);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by the chain may be null, and initViews still runs with it.
        View view = createView(inflater, container, savedInstanceState);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The one-argument hook runs after initViews, once the framework has attached the view.
        onViewCreated(view);
    }

    /**
     * 创建view
     */
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    /**
     * Returning null by default leaves the dialog with no content view unless a subclass overrides
     * a link of the chain.
     */
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /**
     * 初始化views
     */
    public void initViews(View view) {
        initView(view);
    }

    public void initView(View view) {
    }

    /**
     * Runs once the view is in place, after initViews.
     */
    public void onViewCreated(View view) {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment is added without a back stack entry. Committing while allowing state loss
        // avoids the exception that commit() throws after the host has saved its state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Dismissing while allowing state loss matches show(), so a dismiss after the host saved
        // state does not throw.
        super.dismissAllowingStateLoss();
    }

    /**
     * 加载中动画
     *
     * @param show true-显示加载动画,false-关闭加载动画
     */
    public void showProgressDialog(boolean show) {
        // The message is set once at creation, unlike the activity version, so every show uses the
        // default loading text.
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(context.getText(R.string.im_update_userinfo_ing));
                progressDialog.setCancelable(true);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoading(boolean show) {
        showProgressDialog(show);
    }

    public boolean isUnavailable() {
        return isDismissed();
    }

    public boolean isDialogDestroyed() {
        return isDismissed();
    }

    public boolean isFinishing() {
        return isDismissed();
    }

    public boolean isInvalid() {
        return isDismissed();
    }

    /**
     * 判断弹出是否是消失的状态
     */
    public boolean isDismissed() {
        // Counts as dismissed with no context, no dialog, or a dialog that is not showing, so it
        // is also true before the dialog is first shown.
        return context == null || getDialog() == null || !getDialog().isShowing();
    }

    /**
     * 设置弹出宽高,位置
     */
    public void setLayout(int width, int height, int gravity, int animations) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = width;
        attributes.height = height;
        // Gravity and animation are applied only when positive. The two-argument overload passes
        // -1 for both, so only width and height change.
        if (gravity > 0) {
            attributes.gravity = gravity;
        }
        window.setAttributes(attributes);
        if (animations > 0) {
            window.setWindowAnimations(animations);
        }
    }

    /**
     * 设置弹出宽高
     */
    public void setLayout(int width, int height) {
        setLayout(width, height, -1, -1);
    }

    public void setDialogSize(int width, int height) {
        setLayout(width, height);
    }

    public void setSize(int width, int height) {
        setLayout(width, height);
    }

    /**
     * The given width, narrowed to keep margin on each side of the screen.
     */
    public void setDialogSizeAndMargin(int width, int margin) {
        setAdaptiveWidth(width, margin);
    }

    /**
     * 自适应宽度,两边间距leftRight
     */
    public void setAdaptiveWidth(int width, int leftRight) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The width is capped so that leftRight pixels stay free on each side. Example: on a
        // 1080-wide screen with leftRight 40, the cap is 1000. A width of 1200 becomes 1000, while
        // 800 is kept.
        int maxWidth = AppUtils.getScreenSize(context).x - leftRight * 2;
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (width > maxWidth) {
            attributes.width = maxWidth;
        } else {
            attributes.width = width;
        }
        window.setAttributes(attributes);
    }
}
