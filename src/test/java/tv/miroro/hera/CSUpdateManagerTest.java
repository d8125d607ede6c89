/*
 * Robolectric tests for CSUpdateManager.checkUpdate against a local ApiServer that serves the
 * UpdateEndpoints registered in setUp. Each test builds an UpdateResponse, runs the check on a
 * fresh activity, idles the main looper and then inspects the latest dialog, toast, notification
 * or started intent. The tests cover the normal dialog with its market link and version skipping,
 * the forced dialog, the same-version toast, a download with its progress notification that ends
 * in an install intent, and a download of a file that was never published.
 */
package tv.miroro.hera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.basis.StandInSetup.await;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import standin.ApiServer;
import standin.UpdateEndpoints;
import tv.miroro.hera.model.UpdateResponse;

@RunWith(RobolectricTestRunner.class)
public class CSUpdateManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    /**
     * Holds the APK bytes that a test publishes. It is created before the server, which serves
     * from it.
     */
    private final UpdateEndpoints updates = new UpdateEndpoints();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new server starts for every test and is stopped in tearDown, so baseUrl() in
        // response() points at this test's server.
        server = ApiServer.start(updates);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionShowsNormalThenForcedDialog() {
        // extraNotice "1" gives the normal dialog. response("2", "0") further down gives the
        // forced one.
        UpdateResponse normal = response("2", "1");
        UpdateResponse.MarketItem market = normal.new MarketItem();
        market.packageName = "com.example.market";
        market.marketName = "Example market";
        normal.addMarketItem(market);
        Dialog dialog = check(normal, false);
        assertEquals(app.getString(R.string.hera_update_dialog_msg, "2.0"), text(dialog, R.id.text_update_title));
        assertEquals("bug fixes", text(dialog, R.id.text_update_change_log));
        assertEquals("Example market", text(dialog, R.id.market_name));
        dialog.findViewById(R.id.market_name).performClick();
        Intent marketIntent = shadowOf(app).getNextStartedActivity();
        // The market intent opens a details page for this app's own package and is bound to the
        // market item's package name.
        assertEquals("market://details?id=" + app.getPackageName(), marketIntent.getDataString());
        assertEquals("com.example.market", marketIntent.getPackage());

        // "skip this version" keeps the normal dialog away for that version code
        dialog = check(normal, false);
        assertEquals(app.getString(R.string.hera_skip_version), text(dialog, R.id.cb_update));
        ((CheckBox) dialog.findViewById(R.id.cb_update)).setChecked(true);
        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
        // After skipping, the check shows no new dialog, so getLatestDialog still returns the one
        // that was dismissed.
        assertSame(dialog, check(normal, false));

        // forced: the notice is shown under the change log, "later" closes the app screen
        Dialog forced = check(response("2", "0"), false);
        assertEquals("bug fixes\nplease update", text(forced, R.id.text_update_change_log));
        assertFalse(activity.isFinishing());
        forced.findViewById(R.id.btn_right).performClick();
        // The right button of the forced dialog finishes the activity instead of only closing the
        // dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionToastsLatestOnlyWhenAsked() {
        // versionCode "1" counts as no update. With showLatestToast false the check shows neither
        // a toast nor a dialog.
        check(response("1", "1"), false);
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        check(response("1", "1"), true);
        assertEquals(app.getString(R.string.hera_is_latest_version), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadsFromServerWithProgressThenInstalls() throws Exception {
        // 300 KiB filled with the byte (i × 31), so that a chunk dropped or reordered during the
        // download changes the bytes compared at the end.
        byte[] apk = new byte[300 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        updates.publish("chudian-2.apk", apk);
        Dialog dialog = check(response("2", "1"), false);
        // The left button starts the download into notification id 1.
        dialog.findViewById(R.id.btn_left).performClick();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        boolean sawProgress = false;
        Intent install = null;
        // Runs main-looper tasks one at a time and sleeps 5 ms when there is nothing to run, for
        // up to 10 s of real time. After every step it checks whether the progress layout has been
        // shown and whether the install intent has been started.
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; ) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
            Notification progress = notifications.getNotification(1);
            sawProgress |= progress != null && progress.contentView != null
                    && progress.contentView.getLayoutId() == R.layout.hera_status_bar_ongoing_event_progress_bar;
            install = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(sawProgress);
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Once the install intent is out, notification 1 has been cancelled.
        assertNull(notifications.getNotification(1));
        // Reads the APK back through the content URI in the install intent and compares it byte
        // for byte with what was published.
        InputStream in = app.getContentResolver().openInputStream(install.getData());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            read.write(buffer, 0, n);
        }
        in.close();
        assertArrayEquals(apk, read.toByteArray());
    }

    @Test
    public void missingFileReportsFailureInTheNotification() throws Exception {
        // Version 3 was never published, so the download of that APK fails on the server side.
        Dialog dialog = check(response("3", "1"), false);
        dialog.findViewById(R.id.btn_left).performClick();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A failed download replaces the progress notification with one that has no custom content
        // view and carries the failure text in EXTRA_TEXT.
        await(() -> {
            Notification n = notifications.getNotification(1);
            return n != null && n.contentView == null;
        });
        Notification failed = notifications.getNotification(1);
        assertEquals(app.getString(R.string.hera_notification_download_failed),
                failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private Dialog check(UpdateResponse response, boolean showLatestToast) {
        CSUpdateManager.getInstance().checkUpdate(activity, response, showLatestToast);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the most recent dialog of the whole test. If this check showed none, that is an
        // earlier dialog.
        return ShadowDialog.getLatestDialog();
    }

    private UpdateResponse response(String versionCode, String extraNotice) {
        UpdateResponse response = new UpdateResponse();
        response.setVersionCode(versionCode);
        response.setVersion(versionCode + ".0");
        response.setChangeLog(versionCode + ".0");
        response.setNotifyId("bug fixes");
        response.setUrl("please update");
        response.setExtraNotice(extraNotice);
        // The APK URL is "update/chudian-<versionCode>.apk" under the server base URL. Its file
        // name matches the one that publish registers.
        response.setFilePath(server.baseUrl() + "update/chudian-" + versionCode + ".apk");
        return response;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
