/*
 * Base activity for chat screens that refuses to start unless the chat bridge exists and reports
 * ready and no saved state is being restored; otherwise it finishes at once. On a normal start it
 * prepares the window and then calls the subclass hooks initView, initNavbar and initData in that
 * order. Resume and pause are forwarded to the floating icon manager and to an optional analytics
 * component from the router, and onDestroy unbinds the bridge and drops the progress dialog and
 * context. Actions that need permissions wait in mRunnableList while AndPermission asks for
 * needPermissions(). On grant the queue runs; on denial or on return from the settings page,
 * handlePermissions rechecks and either drains the queue or offers the settings page.
 */
package tv.miroro.athena.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;
import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.toolkit.bridge.IMBridge;
import tv.miroro.athena.widget.floatwindow.FloatIMIconMgr;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Analysis;
import tv.miroro.rxgalleryfinal.RxGalleryFinalManage;
import tv.miroro.widget.res.Animations;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * activity base
 *
 */
public abstract class IMBaseActivity extends AppCompatActivity {
    /**
     * Log tag taken from the runtime subclass, so each screen logs under its own class name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Created lazily by the first handlePermissions call that has permissions to check, then
     * reused.
     */
    protected PermissionChecker mChecker;
    /**
     * Actions waiting for permissions. Both the grant callback and handlePermissions run every
     * entry and then clear the list, so an action that has run is not run again by a later drain.
     */
    protected final List<Runnable> mRunnableList = new ArrayList<>();

    /**
     * Set only when onCreate passes its readiness check, and cleared in onDestroy; the progress
     * dialog helpers, onPause and the permission dialogs all read it.
     */
    protected Context mContext;
    protected TextView tvTittle;
    protected ProgressDialog mProgressDialog;

    /**
     * Request code passed to the settings page in handlePermissions; onActivityResult matches it
     * to recheck permissions when the user comes back.
     */
    protected static final int REQUEST_PERMISSION = 10086;//请求权限

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KasLog.i(TAG, "onCreate <-----");
        super.onCreate(savedInstanceState);
        // All three conditions must hold. A missing or not-ready bridge, or an activity being
        // recreated from saved state, takes the else branch and is finished instead of rebuilt.
        if (ChatManager.getBridge() != null && ChatManager.getBridge().isReady() && savedInstanceState == null) {
            Window window = getWindow();
            // Clears fullscreen from the window and removes its background drawable before any
            // views are built.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(null);
            // mContext is assigned before the hooks because subclass setup and the progress
            // helpers read it. initNavbar runs after initView so it finds the title and back views
            // once the content has been set.
            mContext = this;
            initView();
            initNavbar();
            initData();
            KasLog.i(TAG, "onCreate ----->");
        } else {
            // Finishing here skips every init hook and leaves mContext null.
            finish();
            KasLog.e(TAG, "finish activity, MiroroTVApp not inited");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The status bar style is reapplied every time a layout is set by resource id.
        setStatusBar();
    }

    @Override
    protected void onResume() {
        KasLog.d(TAG, "onResume <----");
        super.onResume();
        FloatIMIconOnResume();
        // The router can return no Analysis implementation, in which case reporting is skipped.
        Analysis analysis = Router.getInstance().get(Analysis.class);
        if (analysis != null) {
            analysis.onActivityResume(this);
        }
        KasLog.d(TAG, "onResume ---->");
    }

    /********* FloatIMIcon相关配置 *************/
    protected void FloatIMIconOnResume() {
        FloatIMIconMgr mgrT = FloatIMIconMgr.getInstance();
        if (mgrT != null) {
            mgrT.resumeIfHidden();
        }
    }


    @Override
    protected void onPause() {
        KasLog.d(TAG, "onPause <----");
        super.onPause();
        FloatIMIconOnPause();
        Analysis analysis = Router.getInstance().get(Analysis.class);
        if (analysis != null) {
            analysis.onActivityPause(this);
        }
        // The soft keyboard is hidden each time the screen leaves the foreground.
        KeyboardUtil.hideKeyboard((Activity) mContext);
        KasLog.d(TAG, "onPause ---->");
    }

    protected void FloatIMIconOnPause() {
        FloatIMIconMgr mgrT = FloatIMIconMgr.getInstance();
        if (mgrT != null) {
            // Lets the manager hide the floating icon while this activity is in the background;
            // onResume brings it back.
            mgrT.hideWhenBackground((Activity) mContext);
        }
    }

    @Override
    protected void onDestroy() {
        KasLog.d(TAG, "onDestroy()<---");
        // Gallery resources are released before the framework teardown runs.
        RxGalleryFinalManage.release();
        super.onDestroy();
        IMBridge bridge = ChatManager.getBridge();
        // Clears the bridge's activity binding so it no longer points at this destroyed screen.
        if (bridge != null) {
            bridge.bindActivity(null);
        }
        // A dialog still showing here would stay attached to a destroyed window, so it is
        // dismissed before the reference is dropped.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();//如果对话框没有关闭,关闭之
        }
        mProgressDialog = null;
        mContext = null;
        KasLog.d(TAG, "onDestroy()--->");
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing. The exit animation is applied after
        // super.finish() so it replaces the default transition.
        KeyboardUtil.hideKeyboard(this);
        super.finish();
        Animations.applyActivityAnimation(this, false);
    }

    /**
     * 初始化布局
     */
    public abstract void initView();

    /**
     * 逻辑数据
     */
    public abstract void initData();

    /**
     * 导航条中间title
     */
    public void initNavbar() {
        tvTittle = (TextView) findViewById(R.id.tittle_name);
        if (tvTittle != null) {
            CharSequence title = getTitle();
            // Only a non-empty activity title overwrites the view, so any text set in the layout
            // stays when the activity has no title.
            if (title != null && title.length() > 0) {
                tvTittle.setText(getTitle());
            }
        }
        // A back icon in the layout, when present, simply finishes the screen.
        View icon = findViewById(R.id.back_icon);
        if (icon != null) {
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMBaseActivity.this.finish();
                }
            });
        }
    }

    /**
     * 加载框
     *
     * @param show true-显示加载框,false-关闭加载框
     */
    public void showProgressDialog(boolean show) {
        // Uses the default loading text; like the other overloads it needs mContext, so it must
        // only be called after onCreate has set it.
        showProgressDialog(show, mContext.getString(R.string.im_update_userinfo_ing));
    }

    /**
     * 加载框
     *
     * @param show    true-显示加载框,false-关闭加载框
     * @param message 提示消息
     */
    public void showProgressDialog(boolean show, @StringRes int message) {
        showProgressDialog(show, mContext.getString(message));
    }

    /**
     * 加载框
     *
     * @param show    true-显示加载框,false-关闭加载框
     * @param message 提示消息
     */
    public void showProgressDialog(boolean show, String message) {
        // One dialog is created lazily and reused. Its message is updated on every show call, and
        // show() is skipped when it is already visible, so repeated calls do not stack dialogs.
        // Hiding when no dialog exists does nothing.
        if (show) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgressDialog.setCancelable(true);
            }
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 加载状态,子类根据需求覆写
     *
     * @param status 加载状态
     */
    public void showStatus(int status) {

    }

    protected int setStatusBar() {
        // setContentView ignores the returned value; subclasses can override this to change or
        // skip the status bar styling.
        return SystemBarUtil.applyStatusBar(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings-page round trip started by handlePermissions triggers a recheck here.
        if (requestCode == REQUEST_PERMISSION) {
            handlePermissions();
        }
    }

    /**
     * 返回默认请求权限
     */
    protected String[] needPermissions() {
        // On API 16 and above the read-storage permission is added. Below that, only write storage
        // and phone state are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new String[]{Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE, Permission.READ_PHONE_STATE};
        } else {
            return new String[]{Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_PHONE_STATE};
        }
    }

    /**
     * 进行默认项权限申请
     */
    public void startDefaultAction(Runnable runnable) {
        final String[] permissions = needPermissions();
        // With nothing to request, the action runs at once and is never queued.
        if (permissions == null || permissions.length == 0) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // Below Lollipop the action also runs at once without any request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // A null runnable is not queued, but the permission request still starts.
        if (runnable != null) {
            mRunnableList.add(runnable);
        }

        // The rationale dialog may run before the system prompt. Denial falls through to
        // handlePermissions for a second check; grant drains the queue.
        AndPermission.with(this)
                .permission(permissions)
                .rationale(rationale)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        handlePermissions();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        for (Runnable r : mRunnableList) {
                            r.run();
                        }
                        mRunnableList.clear();
                    }
                }).start();
    }

    /**
     * Runs and clears the queue when every permission passes. Otherwise the settings dialog
     * appears only if AndPermission.hasAlwaysDeniedPermission(this, permissions) is true. If it is false, nothing is shown
     * and the queue stays as it is.
     */
    protected void handlePermissions() {
        final String[] permissions = needPermissions();
        // An empty or null permission list counts as granted.
        boolean hasPermission = true;
        if (permissions == null || permissions.length == 0) {
            hasPermission = true;
        } else {
            //用 DoubleChecker 再检查一遍权限
            if (mChecker == null) {
                // The DoubleChecker result is trusted over the request callbacks: a denial
                // reported by the library is rechecked here before the user is told.
                mChecker = new DoubleChecker();
            }
            try {
                hasPermission = mChecker.hasPermission(mContext, permissions);
            } catch (Throwable t) {
                KasLog.e(TAG, "\u6743\u9650\u68c0\u67e5,double checker\u5931\u8d25", t);
                hasPermission = false;
            }
        }
        // Grant drains the queue. Otherwise the settings dialog appears only for always-denied
        // permissions; in the remaining case nothing is shown.
        if (hasPermission) {
            for (Runnable r : mRunnableList) {
                r.run();
            }
            mRunnableList.clear();
        } else if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            // 提示没有权限进行下一步,自定义dialog
            final List<String> permissionNames = Permission.transformText(this, permissions);
            // The setting service serves both buttons: cancel() on refusal,
            // execute(REQUEST_PERMISSION) to open the system page.
            final SettingService settingService = AndPermission.permissionSetting(this);
            SweetAlertDialog sD = new SweetAlertDialog(mContext);
            sD.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.close();
                    settingService.cancel();
                    // Refusing to open settings shows a failure toast and closes the screen,
                    // leaving the queued actions unrun.
                    T.show(IMBaseActivity.this, getString(R.string.im_permissions_request_failure));
                    IMBaseActivity.this.finish();//关闭此页面
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.close();
                    // Opens the settings page; returning from it reaches onActivityResult, which
                    // calls handlePermissions again.
                    settingService.execute(REQUEST_PERMISSION);
                }
            }).setCancelText(mContext.getString(R.string.im_cancel)).setConfirmText(mContext.getString(R.string.im_permissions_settings))
                    .setContentText(mContext.getString(R.string.im_permissions_always_failed, permissionNames))
                    .setCanceledOnTouchOutside(false);
            sD.show();
        }
    }

    /**
     * Shared explanation dialog used by startDefaultAction. Cancel calls executor.cancel() and
     * confirm calls executor.execute(), which continues the pending request to the system prompt.
     */
    private final Rationale<List<String>> rationale = new Rationale<List<String>>() {
        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
            // 提示请求,自定义dialog
            List<String> permissionNames = Permission.transformText(context, permissions);
            // Permission names are joined one per line into the rationale text.
            String message = context.getString(R.string.im_permissions_rationale, TextUtils.join("\n", permissionNames));
            SweetAlertDialog sD = new SweetAlertDialog(mContext);
            sD.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.close();
                    executor.cancel();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.close();
                    executor.execute();
                }
            }).setCancelText(mContext.getString(R.string.im_cancel)).setConfirmText(mContext.getString(R.string.im_permissions_continue))
                    .setContentText(message).setCanceledOnTouchOutside(false);
            sD.show();
        }
    };
}
