/*
 * Base fragment that takes the host activity as context and, when the view is created, builds it
 * through a chain of overridable methods. It then runs updateHeader, initData and loadData in that
 * order. If the host is finishing, it returns a blank placeholder view and skips that work. It
 * also offers a reusable progress dialog, error reporting that picks between a full-page status
 * and a toast, self-removal with an animation, and key and touch hooks that default to not
 * consuming the event. onDestroy dismisses the dialog and clears the context.
 */
package tv.miroro.athena.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalvebex.miroro.widget.PageStatus;

import tv.miroro.athena.R;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.widget.res.Animations;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

/**
 * fragment基类
 *
 */
public abstract class IMBaseFragment extends Fragment {
    protected final String tag = getClass().getSimpleName();
    /**
     * Host activity set in onCreate and cleared in onDestroy; isActivityFinishing treats null as
     * finishing.
     */
    protected Context context;
    protected ProgressDialog progressDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        KasLog.d(tag, "onCreate()<----");
        super.onCreate(savedInstanceState);
        context = getActivity();
        KasLog.d(tag, "onCreate()---->");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the host is gone or finishing, a blank view is returned and the init chain does not
        // run.
        if (isActivityFinishing()) {
            KasLog.e(tag, "finishing! return in onCreateView");
            return new View(context);
        }
        View view = createView(inflater, container, savedInstanceState);
        // initViews runs before onCreateView returns, so getView() is still null inside init hooks
        // and isViewDestroyed() reports true there.
        initViews();
        return view;
    }

    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /**
     * Runs once the view exists: the page's header, its data and its first load.
     */
    protected void initViews() {
        init();
    }

    /**
     * The header is updated first, then local data is prepared, then the first load starts.
     */
    protected void init() {
        updateHeader();
        initData();
        loadData();
    }

    protected void updateHeader() {
    }

    protected void initData() {
    }

    public void loadData() {
    }

    public boolean isViewDestroyed() {
        return getView() == null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A visible dialog is dismissed before the reference and the context are dropped.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        context = null;
    }

    /**
     * 加载失败显示页面
     *
     * @param isFullScreenLoad true-显示全屏状态页面,false-Toast提示原因
     */
    public void showLoadError(boolean isFullScreenLoad, int code, String msg) {
        // Codes that IMUtils handles itself end here, with no page status or toast.
        if (IMUtils.handleErrorCode(getActivity(), code, null)) {
            return;
        }
        if (isFullScreenLoad) {
            // With a network, the page status comes from the error code; without one, the fixed
            // status 3 is shown whatever the code.
            if (AppUtils.isNetworkAvailable()) {
                showStatus(PageStatus.fromErrorCode(code));
            } else {
                showStatus(3);
            }
        } else {
            // No network replaces any given message; an empty message with a network falls back to
            // the busy text.
            if (!AppUtils.isNetworkAvailable()) {
                msg = context.getString(R.string.im_s_no_available_network);
            } else if (Utils.isEmpty(msg)) {
                msg = context.getString(R.string.im_s_network_busy);
            }
            T.show(context, msg);
        }
    }

    /**
     * 直接dismiss页面
     */
    public void dismissFragment() {
        // Does nothing unless the fragment is attached. The animation is set on the transaction
        // before the remove so the exit uses it.
        if (isAdded()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Animations.applyFragmentAnimation(transaction, false);
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }
    }

    public void showStatus(int status) {
    }

    public void showPageStatus(int status) {
        showStatus(status);
    }

    public void showError(boolean isFullScreenLoad, int code, String msg) {
        showLoadError(isFullScreenLoad, code, msg);
    }

    public void showResult(boolean isFullScreenLoad, int code, String msg) {
        showLoadError(isFullScreenLoad, code, msg);
    }

    /**
     * Removes this page from its host.
     */
    public void close() {
        dismissFragment();
    }

    /* EVENT */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false by default so the event is not consumed; a host must forward keys here for
        // an override to have any effect.
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return onTouchEvent(event);
    }

    public void showLoading(boolean isShow) {
        showProgress(isShow);
    }

    public void showLoading(boolean isShow, @StringRes int msg) {
        showProgress(isShow, msg);
    }

    public void showProgress(boolean isShow) {
        // Like the other overloads this reads context, so it needs the fragment to be between
        // onCreate and onDestroy.
        showProgress(isShow, context.getString(R.string.im_update_userinfo_ing));
    }

    public void showProgress(boolean isShow, @StringRes int msg) {
        showProgress(isShow, context.getString(msg));
    }

    /**
     * 加载框
     *
     * @param isShow  true-显示加载框,false-关闭加载框
     * @param message 提示消息
     */
    public void showProgress(boolean isShow, String message) {
        // Same lazy single dialog as the activity version. The message is refreshed each time,
        // show() is skipped if the dialog is already visible, and hiding with no dialog does
        // nothing.
        if (isShow) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * activity 是否结束
     */
    protected boolean isFinishing() {
        return isActivityFinishing();
    }

    protected boolean isActivityFinishing() {
        // The cast assumes the context is an Activity, which holds because onCreate takes it from
        // getActivity().
        if (context == null || ((Activity) context).isFinishing()) {
            return true;
        } else {
            return false;
        }
    }
}
