/*
 * Runs the app update flow through one shared instance. init builds it on the application context
 * and registers the notification channel. checkUpdate compares version codes and stores the
 * response with a fresh listener; download then either opens a market app or fetches the APK into
 * the cache while passing progress on, and install hands that file to the system installer. The
 * response, the listener and apkFile are shared between these calls, so checkUpdate must run
 * before download, and install does nothing until a download has set apkFile.
 */
package tv.miroro.hera;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.listener.DownloadListener;
import tv.miroro.basis.router.Router;
import tv.miroro.hera.model.UpdateResponse;
import tv.miroro.hera.update.IUpdateListener;
import tv.miroro.hera.update.NotificationUpdate;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

/**
 * 版本更新：比较版本，下载安装包（进度在通知栏），安装
 */
public class CSUpdateManager {

    private static final String TAG = "CSUpdateManager";
    /**
     * NotificationUpdate posts its download notifications on this channel.
     */
    private static final String CHANNEL_ID = "2";

    /**
     * Set only by init; calling init again replaces it, and the state of the old instance is lost.
     */
    private static CSUpdateManager instance;

    private final Context context;
    /**
     * The listener and the response are replaced by every checkUpdate call, and apkFile by every
     * own-server download.
     */
    private IUpdateListener listener;
    private UpdateResponse response;
    private File apkFile;

    /**
     * Private, so init is the only way to create an instance.
     */
    private CSUpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Null until {@link #init(Context)} ran.
     */
    public static CSUpdateManager getInstance() {
        return instance;
    }

    /**
     * Called once at the app start.
     */
    public static void init(Context context) {
        // The application context is kept rather than the caller's context, so the singleton never
        // holds an activity; that is also why every startActivity below needs
        // FLAG_ACTIVITY_NEW_TASK.
        instance = new CSUpdateManager(context.getApplicationContext());
        // Notification channels exist only from API 26 (O) on; on older versions no channel is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.hera_update_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Reports the offered update to the dialogs on this activity: status 0 when its versionCode is
     * above the installed one, 1 (already the latest) otherwise.
     */
    public void checkUpdate(Activity activity, UpdateResponse response, boolean showLatestToast) {
        // Stored so that a later download works on this response; a new listener bound to this
        // activity is made for every check.
        this.response = response;
        listener = new NotificationUpdate(activity, showLatestToast);
        // Example: an offered versionCode "120" against an installed 118 reports 0, while 118 or
        // lower reports 1; if the installed code cannot be read it counts as 0, so any positive
        // offered code reports an update.
        listener.onResult(Utils.parseInt(response.getVersionCode()) > installedVersionCode() ? 0 : 1, response);
    }

    /**
     * Our own package downloads the file of the current update; any other package is the app
     * market to open on this app's page.
     */
    public void download(UpdateResponse.MarketItem item) {
        // Does nothing before checkUpdate has stored a response, or when no item was chosen.
        if (null == item || null == response) {
            return;
        }
        if (!CSUpdateDefine.PACKAGE_NAME.equals(item.packageName)) {
            // The market URI names this app's own package, and setPackage makes the chosen market
            // app the only one that can handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setPackage(item.packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                KasLog.e(TAG, "no market " + item.packageName);
            }
            return;
        }
        // Copied into finals so the callbacks report to the listener and response that were
        // current when the download began, even if checkUpdate runs again in the meantime.
        final UpdateResponse current = response;
        final IUpdateListener updateListener = listener;
        // One file per version, e.g. versionCode "120" gives cacheDir/hera_update/update_120.apk.
        apkFile = new File(new File(context.getCacheDir(), "hera_update"), "update_" + current.getVersionCode() + ".apk");
        updateListener.onCancelChanged(false);
        Router.getInstance().get(Http.class).download(current.getFilePath(), apkFile, new DownloadListener() {
            @Override
            public void onStart() {
                updateListener.onProgress(0);
            }

            @Override
            public void onProgress(int progress) {
                updateListener.onProgress(progress);
            }

            @Override
            public void onSuccess(File file) {
                // Marks the response as downloaded, pushes the bar to 100 in case the last
                // progress step was lower, then installs; install reads the apkFile field, not the
                // file passed in here.
                current.downloaded = true;
                updateListener.onProgress(100);
                install();
            }

            @Override
            public void onFailure(int code, String msg, Throwable t) {
                // The failure is logged with its code and message, and the listener is told;
                // downloaded keeps its old value.
                KasLog.e(TAG, "download failed " + code + " " + msg);
                updateListener.onFailed();
            }
        });
    }

    /**
     * Opens the system installer on the downloaded file.
     */
    public void install() {
        // Returns silently before any download has set apkFile, or when the file is gone, e.g.
        // after the cache was cleared.
        if (null == apkFile || !apkFile.exists()) {
            return;
        }
        // The authority must match a FileProvider this app declares, and its paths must cover the
        // hera_update cache folder, otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".hera.fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read-URI grant lets the installer open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Reads the int versionCode of this app's own package; the app always finds its own package,
     * and a not-found result falls back to 0.
     */
    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
