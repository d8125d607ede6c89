/*
 * Creates the app's single notification channel and reports whether notifications are enabled. On
 * Android O and later, createChannel must run before notifications built with CHANNEL_ID can be
 * shown; below O it does nothing, since channels do not exist there.
 */
package tv.miroro.zues.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notification channel and permission helpers.
 */
public final class NotificationUtils {

    /**
     * The channel id the app's notification builders use.
     */
    public static final String CHANNEL_ID = "1";

    private NotificationUtils() {
    }

    public static void createChannel(NotificationManager manager) {
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Checking first means the channel is created once and repeated calls leave it untouched.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "default",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
