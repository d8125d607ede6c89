/*
 * Turns update callbacks into UI: download progress and failure become a status-bar notification
 * with id 1. Check results are posted as Messages to a main-looper WeakHandler, whose
 * UpdateMessageCallback opens the normal update dialog (what 1), the forced dialog (3), the
 * warning dialog (4) or a url toast (5). The private "Update" preferences hold VersionCode, which
 * the user's checkbox writes and which suppresses a normal dialog for that same version code, and
 * notifyid. The constructor stores itself in the static instance, and after onCancelChanged(true),
 * progress and failure calls post nothing.
 */
package tv.miroro.hera.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tv.miroro.hera.CSUpdateDefine;
import tv.miroro.hera.CSUpdateManager;
import tv.miroro.hera.R;
import tv.miroro.hera.model.UpdateResponse;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * notification更新实现
 */

public class NotificationUpdate implements IUpdateListener {
    /**
     * filePath must start with this prefix before onResult or the warning dialog queue a dialog
     * when the response carries url, extraNotice and version.
     */
    private static final String downloadPrefix = CSUpdateDefine.DOWNLOAD_PREFIX;
    /**
     * Static back-reference to the most recently constructed object; each construction overwrites
     * it.
     */
    public static NotificationUpdate instance;
    /**
     * Package-private so the listener classes can finish it; the casts in this file and in the
     * listeners need an Activity here.
     */
    Context context;
    private NotificationManager notificationManager;
    private WeakHandler handler;
    private boolean showLatestToast;
    /**
     * Set only through onCancelChanged; it gates notifications, not dialogs.
     */
    private boolean cancelled;

    /**
     * Dialogs show on this context (an Activity); the download progress goes to the notification bar.
     */
    public NotificationUpdate(Context context, boolean showLatestToast) {
        instance = this;
        this.context = context;
        this.showLatestToast = showLatestToast;
        // Fetched once; onProgress and onFailed check it for null before each use.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The callback gets a back-reference so messages posted from any thread are handled on the
        // main looper, where the dialogs are built.
        UpdateMessageCallback callback = new UpdateMessageCallback();
        callback.update = this;
        handler = new WeakHandler(Looper.getMainLooper(), callback);
    }

    @Override
    public void onCancelChanged(boolean cancel) {
        // Only onProgress and onFailed read this flag, so dialogs and toasts from onResult still
        // appear after cancellation.
        cancelled = cancel;
    }

    @Override
    public void onProgress(int progress) {
        // After cancellation no notification is posted or refreshed.
        if (cancelled) {
            return;
        }
        if (notificationManager != null && null != context) {
            // At exactly 100 the notification is removed rather than drawn full. A lower value
            // posts an updated view; for example, 42 shows a bar at 42 of 100 and the text "42%".
            if (progress == 100) {
                notificationManager.cancel(1);
            } else {
                // Built with channel id "2", after which its public fields are set directly and a
                // custom RemoteViews layout becomes its content view.
                Notification notification = new NotificationCompat.Builder(context, "2").build();
                notification.icon = android.R.drawable.stat_sys_download;
                // Marks the entry as ongoing while the download runs.
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                RemoteViews remoteView = new RemoteViews(CSUpdateDefine.PACKAGE_NAME, R.layout.hera_status_bar_ongoing_event_progress_bar);
                // The layout's cancel icon is hidden, so the notification offers no control over
                // the download.
                remoteView.setViewVisibility(R.id.iv_cancel, View.GONE);

                remoteView.setTextViewText(R.id.title, context.getString(R.string.hera_update_notification_titile));
                remoteView.setProgressBar(R.id.progress_bar, 100, progress, false);
                remoteView.setTextViewText(R.id.progress_text, progress + "%");
                remoteView.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);
                notification.contentView = remoteView;

                // Wraps an empty Intent for a service, so the notification has no named component
                // as its tap target.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(), 0);
                notification.contentIntent = pendingIntent;
                if (notificationManager != null) {
                    // Uses the same id 1 each time, so each call replaces the previous progress
                    // notification instead of adding another.
                    notificationManager.notify(1, notification);
                }
            }
            KasLog.debug("NotificationUpdate", "download progress:" + progress);
        }
    }

    @Override
    public void onFailed() {
        if (cancelled) {
            return;
        }
        if (null != context && notificationManager != null) {
            // Building or posting errors are caught and only logged.
            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "2");
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(), 0);
                builder.setContentTitle(context.getString(R.string.hera_update_notification_titile))
                        .setContentText(context.getString(R.string.hera_notification_download_failed))
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentIntent(pendingIntent);
                // Reuses id 1, so the failure message replaces the progress notification.
                notificationManager.notify(1, builder.build());
                KasLog.debug("NotificationUpdate", "download failed");
            } catch (Exception e) {
                KasLog.e("NotificationUpdate", "onFailed e=" + e.toString());
            }
        }
    }

    @Override
    public void onResult(int status, UpdateResponse response) {
        // Status 0 carries a response, 1 means no update, and 3 queues a toast; every other value
        // is ignored.
        switch (status) {
            case 0: // 成功
                if (response != null) {
                    //获取提示去重参数
                    String url = response.getUrl();
                    String tag = response.getExtraNotice();
                    String currentVer = response.getVersion();
                    // When url, extraNotice or version is missing, only a normal dialog can
                    // follow. It needs a filePath starting with "http" and a version code that
                    // differs from the stored skipped one; for example, versionCode "12" with "12"
                    // stored shows nothing.
                    if (Utils.isEmpty(url) || Utils.isEmpty(tag) || Utils.isEmpty(currentVer)) {
                        if (null != response.getFilePath() && (response.getFilePath().startsWith("http") || response.getFilePath().startsWith("https"))) {
                            if (null != response.getVersionCode() && !response.getVersionCode().equalsIgnoreCase(getVersionCodeFromPreferences())) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = response;
                                handler.sendMessage(msg);
                            }
                        }
                        // Leaves the switch here, so notifyid is not written for incomplete
                        // responses.
                        break;
                    }
                    String oldNotifyID = getNotifyIdFromPreferences();
                    Utils.parseInt(oldNotifyID);
                    Utils.parseInt(currentVer);
                    // extraNotice read as a number picks the dialog: 0 forces the update, and any
                    // other value offers a normal dialog that can be declined.
                    int tagCount = Utils.parseInt(tag);
                    if (tagCount == 0) {
                        // The forced path does not compare against the stored skip version, so
                        // ticking the checkbox never suppresses a forced dialog.
                        if (null != response.getFilePath() && response.getFilePath().startsWith(downloadPrefix)) { //弹出对话框
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = response;
                            handler.sendMessage(msg);
                        }
                    } else {
                        if (null != response.getFilePath() && response.getFilePath().startsWith(downloadPrefix)) { //弹出对话框
                            // A normal dialog is suppressed when this version code equals the one
                            // the user chose to skip, compared ignoring case.
                            if (null != response.getVersionCode() && !response.getVersionCode().equalsIgnoreCase(getVersionCodeFromPreferences())) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = response;
                                handler.sendMessage(msg);
                            }
                        }
                        // Stores version under notifyid in the nonzero branch even when no dialog
                        // was queued.
                        writeNotifyId(currentVer);
                    }
                } else {
                    KasLog.e("NotificationUpdate", "response==null");
                }
                break;
            case 1: //没有更新
                // The toast appears only when the constructor was given showLatestToast true.
                if (showLatestToast) {
                    //弹出toast
                    T.show(context, R.string.hera_is_latest_version);
                }
                break;
            case 3:
                // Goes through the handler so the toast of the response's url is made on the main
                // thread; the callback drops a null response.
                Message toastMsg = new Message();
                toastMsg.what = 5;
                toastMsg.obj = response;
                handler.sendMessage(toastMsg);
                break;
        }
    }

    /**
     * 显示版本更新弹窗
     */
    private void showUpdateDialog(final UpdateResponse response, final boolean isMustUpdate) {
        // Runs only from UpdateMessageCallback on the main looper; context must be an Activity for
        // a dialog window.
        final Dialog dialog = new Dialog(context, R.style.Hera_Theme_Dialog_Alert);
        // Inflated without a parent; the width comes from the layout params passed to
        // setContentView below.
        View layout = LayoutInflater.from(context).inflate(R.layout.hera_new_update_dilog_layout, null);

        if (null == layout) {
            return;
        }
        String logText;
        String changeLog = response.getChangeLog();
        final String versionCode = response.getVersionCode();
        // notifyId is the body text. For a forced update with a url, the url is appended on a new
        // line: notifyId "fixes" and url "U" give "fixes", a line break, "U". With notifyId null
        // the body is just the url.
        logText = response.getNotifyId();
        if (isMustUpdate && !Utils.isEmpty(response.getUrl())) {
            String url = response.getUrl();
            if (null != logText) {
                logText += ("\n" + url);
            } else {
                logText = url;
            }
        }
        final ArrayList<UpdateResponse.MarketItem> markets = response.getMarketItems();
        TextView tvTitle = (TextView) layout.findViewById(R.id.text_update_title);
        EditText etChangeLog = (EditText) layout.findViewById(R.id.text_update_change_log);
        // With no text, both the content block and the edit field are hidden.
        if (null != etChangeLog && null != logText) {
            etChangeLog.setText(logText);
        } else {
            layout.findViewById(R.id.text_update_content).setVisibility(View.GONE);
            etChangeLog.setVisibility(View.GONE);
        }
        // Market choices appear only before the package is downloaded and only when at least one
        // market is listed.
        if (!response.downloaded && null != markets && markets.size() > 0) {//已经下载的不再显示market
            LinearLayout marketContainer = (LinearLayout) layout.findViewById(R.id.ll_market);
            TextView tvMarketName = (TextView) layout.findViewById(R.id.market_name);
            final int marketCount = markets.size();
            // Several markets become icon buttons in the container; a single market becomes one
            // clickable name.
            if (marketCount > 1) {
                marketContainer.setVisibility(View.VISIBLE);
                tvMarketName.setVisibility(View.GONE);
                for (int i = 0; i < marketCount; i++) {
                    // Stops after index 3, so at most four market buttons are added; entries that
                    // createMarketView rejects still count toward that limit.
                    if (i > 3) {
                        break;
                    }
                    final UpdateResponse.MarketItem item = markets.get(i);
                    final View view = createMarketView(context, item, dialog);
                    if (null != view) {
                        marketContainer.addView(view);
                    }
                }
            } else {
                marketContainer.setVisibility(View.GONE);
                tvMarketName.setVisibility(View.VISIBLE);
                UpdateResponse.MarketItem item = markets.get(0);
                tvMarketName.setText(item.marketName);
                tvMarketName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Downloads from that market and closes the dialog; getInstance is not
                        // null-checked on this path.
                        CSUpdateManager.getInstance().download(item);
                        dialog.dismiss();
                    }
                });
            }
        }
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.cb_update);
        Button btnUpdateByKas = (Button) layout.findViewById(R.id.btn_left);
        View.OnClickListener listener;
        Button btnUpdateBySelf = (Button) layout.findViewById(R.id.btn_right);
        // The right button declines. A ticked checkbox records this version code as skipped, and a
        // forced update also finishes the Activity.
        btnUpdateBySelf.setOnClickListener(listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != checkBox && checkBox.isChecked()) {
                    writeVersionCode(versionCode); //写入当前版本
                }
                dialog.dismiss();
                if (isMustUpdate && NotificationUpdate.this.context instanceof Activity) {
                    ((Activity) NotificationUpdate.this.context).finish();
                }
            }
        });

        // changeLog fills the format argument of the title string.
        tvTitle.setText(context.getString(R.string.hera_update_dialog_msg, changeLog));
        // The left button installs a downloaded package or starts a download. Only a non-forced
        // dialog closes here, so a forced dialog stays open after the click; nothing happens when
        // no manager instance exists.
        btnUpdateByKas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != CSUpdateManager.getInstance()) {
                    if (response.downloaded) {
                        CSUpdateManager.getInstance().install(); //点击后直接安装
                    } else {
                        // The same own-package entry that ManualDownloadClickListener builds.
                        UpdateResponse.MarketItem item = response.new MarketItem();
                        item.packageName = CSUpdateDefine.PACKAGE_NAME;
                        item.marketName = context.getString(R.string.hera_download_fromkas);
                        CSUpdateManager.getInstance().download(item); //走下载流程
                    }
                    if (null != checkBox && checkBox.isChecked()) {
                        writeVersionCode(versionCode); //写入当前版本
                    }
                    if (!isMustUpdate) {
                        dialog.dismiss();
                    }
                }
            }
        });
        if (response.downloaded) {
            btnUpdateByKas.setText(context.getString(R.string.hera_undown_install));
        }
        // For example, a 1920-pixel-wide screen gives a dialog 1536 pixels wide.
        int width = (int) (AppUtils.getScreenSize(context).x * 0.8); //设置宽度为屏幕80%宽
        dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside taps do not close it, but back still cancels it, and for a forced update the
        // cancel handler finishes the Activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isMustUpdate && NotificationUpdate.this.context instanceof Activity) {
                    ((Activity) NotificationUpdate.this.context).finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * 下载提示
     */
    private void showWarningDialog(final UpdateResponse response) {
        KasLog.debug("NotificationUpdate", "showWarningDialog");
        // Needs a url, which becomes the dialog's only text; without one nothing is shown.
        if (null == response || null == response.getUrl()) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.Hera_Theme_Dialog_Alert);
        View layout = LayoutInflater.from(context).inflate(R.layout.hera_update_dialog, null);
        if (null == layout) {
            return;
        }
        //隐藏titel textview,只展示内容tv
        layout.findViewById(R.id.text_update_title).setVisibility(View.GONE);
        TextView tvChangeLog = (TextView) layout.findViewById(R.id.text_update_change_log);
        tvChangeLog.setText(response.getUrl());
        dialog.setContentView(layout);
        View cb = layout.findViewById(R.id.cb_update);
        cb.setVisibility(View.GONE);
        Button btnUpdateByKas = (Button) layout.findViewById(R.id.btn_left);
        Button btnUpdateBySelf = (Button) layout.findViewById(R.id.btn_right);
        // Both buttons and back do the same thing. Each queues the normal update dialog under the
        // filePath and skip-version rules from onResult; the buttons then close this dialog.
        btnUpdateByKas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != response.getFilePath() && response.getFilePath().startsWith(downloadPrefix)) {
                    if (null != response.getVersionCode() && !response.getVersionCode().equalsIgnoreCase(getVersionCodeFromPreferences())) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                }
                dialog.dismiss();
            }
        });
        btnUpdateBySelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != response.getFilePath() && response.getFilePath().startsWith(downloadPrefix)) {
                    if (null != response.getVersionCode() && !response.getVersionCode().equalsIgnoreCase(getVersionCodeFromPreferences())) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                }
                dialog.dismiss();
            }
        });

        // Cancelling also leads on to the normal dialog when the same conditions hold.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != response.getFilePath() && response.getFilePath().startsWith(downloadPrefix)) {
                    if (null != response.getVersionCode() && !response.getVersionCode().equalsIgnoreCase(getVersionCodeFromPreferences())) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * toast 显示
     */
    private void showToast(String content) {
        KasLog.debug("NotificationUpdate", "showWarningDialog");
        // Null content, such as a response without url, shows nothing.
        if (null == content) {
            return;
        }
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    /**
     * 写入当前版本号，以便下一次检查更新跳过（如果下载了安装包）
     *
     * @param cunrrentVer 当前版本首
     */

    private void writeVersionCode(String cunrrentVer) {
        KasLog.debug("NotificationUpdate", "writePreferences");
        // Written to the private "Update" preferences under "VersionCode"; apply commits
        // asynchronously while later reads through the same preferences see the new value at once.
        SharedPreferences s = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.putString("VersionCode", cunrrentVer);
        editor.apply();
    }

    /**
     * 获取当前版本，以便跳过安装包已下载的更新检测
     */
    private String getVersionCodeFromPreferences() {
        KasLog.debug("NotificationUpdate", "getVersionCodeByPreferences");
        SharedPreferences s = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
        String versionCode = null;
        // Returns null when nothing is stored. A response's version code never equals null, so in
        // that case no dialog is suppressed.
        if (null != s && null != s.getString("VersionCode", null)) {
            versionCode = s.getString("VersionCode", null);
        }
        KasLog.debug("NotificationUpdate", "getVersionCodeByPreferences:" + versionCode);
        return versionCode;
    }

    /**
     * 写入已提示的版本，用于提示去重
     *
     * @param versionName 当前版本
     */
    private void writeNotifyId(String versionName) {
        KasLog.debug("NotificationUpdate", "writeNotifyID2SP");
        // Same "Update" file, key "notifyid"; onResult is the only writer.
        SharedPreferences s = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.putString("notifyid", versionName);
        editor.apply();
    }

    /**
     * 获取已提示的版本
     */
    private String getNotifyIdFromPreferences() {
        KasLog.debug("NotificationUpdate", "getNotifyIDFromSP");
        SharedPreferences s = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
        String versionName = null;
        if (null != s) {
            versionName = s.getString("notifyid", null);
        }
        KasLog.debug("NotificationUpdate", "getNotifyIDFromSP: " + versionName);
        return versionName;
    }

    private View createMarketView(Context context, final UpdateResponse.MarketItem item, final Dialog dialog) {
        View layout;
        // Items without a packageName get no view, and the caller skips null.
        if (null == item || item.packageName == null) {
            return null;
        }
        layout = LayoutInflater.from(context).inflate(R.layout.hera_updatedlg_market_item, null);
        // Width 0 with weight 1 gives each market button an equal share of the container row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layout.setLayoutParams(layoutParams);
        // The item is stored as the view's tag and read back on click.
        layout.setTag(item);
        FrescoThumbnailView ftvIcon = (FrescoThumbnailView) layout.findViewById(R.id.iv_icon);
        ftvIcon.loadView(item.iconUrl, R.drawable.hera_default_maket);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateResponse.MarketItem itemClicked = (UpdateResponse.MarketItem) v.getTag();
                // getInstance is not null-checked before download here.
                CSUpdateManager.getInstance().download(itemClicked);
                dialog.dismiss();
            }
        });
        return layout;
    }

    /**
     * Dispatches queued work on the main looper: what 1 and 3 open the normal and forced update
     * dialogs, 4 the warning dialog, and 5 a toast of the url. Unknown codes and objects that are
     * not an UpdateResponse are dropped.
     */
    static class UpdateMessageCallback implements Handler.Callback {
        NotificationUpdate update;

        @Override
        public boolean handleMessage(Message msg) {
            Object o;
            switch (msg.what) {
                case 1: // 普通更新弹窗
                    if (null != msg.obj && (msg.obj instanceof UpdateResponse)) {
                        o = msg.obj;
                        update.showUpdateDialog((UpdateResponse) o, false);
                    }
                    break;
                case 4: // 下载提示弹窗
                    if (null != msg.obj && msg.obj instanceof UpdateResponse) {
                        o = msg.obj;
                        update.showWarningDialog((UpdateResponse) o);
                    }
                    break;
                case 3: // 强制更新弹窗
                    if (null != msg.obj && (msg.obj instanceof UpdateResponse)) {
                        o = msg.obj;
                        update.showUpdateDialog((UpdateResponse) o, true);
                    }
                    break;
                case 5: // toast
                    if (null != msg.obj && (msg.obj instanceof UpdateResponse)) {
                        UpdateResponse response = (UpdateResponse) msg.obj;
                        String url = response.getUrl();
                        update.showToast(url);
                    }
                    break;
            }
            // Returns false for every message, so it never reports a message as consumed.
            return false;
        }
    }

    private static class MsgLevel {
    }
}
