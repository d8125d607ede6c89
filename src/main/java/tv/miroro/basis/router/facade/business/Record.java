package tv.miroro.basis.router.facade.business;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;

import tv.miroro.im.client.message.ImMessage;

/**
 * The host app's recording and live state, and its recording page. Implementations provide the
 * short names; callers use the readable names below, which pass on to them.
 */
public interface Record {

    void a(Application application);

    /**
     * Shows a user's profile.
     */
    void a(Context context, String uid);

    /**
     * Starts recording with a user.
     */
    void a(Context context, String uid, int value);

    /**
     * Stops recording.
     */
    void e();

    boolean a();

    boolean b();

    boolean c();

    boolean d();

    /**
     * Takes the IM messages meant for the recording page.
     */
    void a(List<ImMessage> list);

    default boolean isRecording() {
        return a();
    }

    default boolean isRemoteRecording() {
        return b();
    }

    default boolean isLiving() {
        return b();
    }

    default boolean isBackgroundRecording() {
        return c();
    }

    default boolean isPlaying() {
        return c();
    }

    default boolean isBusy() {
        return d();
    }

    default void stop() {
        e();
    }

    default void start(Activity activity, String uid, int value) {
        a(activity, uid, value);
    }

    default void startRecord(Activity activity, String uid, int value) {
        a(activity, uid, value);
    }

    default void showUserInfo(Context context, String uid) {
        a(context, uid);
    }

    default void openUserProfile(Context context, String uid) {
        a(context, uid);
    }

    default void handleMessages(List<ImMessage> list) {
        a(list);
    }
}
