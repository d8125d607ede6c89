/*
 * Host-app contract for recording and live features. Callers read state through the is* queries,
 * start or stop a recording, open a profile, and pass IM messages in through handleMessages. The
 * defaults only forward, so an implementation needs to override just the abstract methods. Every
 * alias then answers exactly as its target does.
 */
package tv.miroro.basis.router.facade.business;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;

import tv.miroro.im.client.message.ImMessage;

/**
 * The host app's recording and live state, and its recording page. The defaults below give a state
 * or a page a second name, and pass on to the methods above.
 */
public interface Record {

    void init(Application application);

    /**
     * Shows a user's profile.
     */
    void showProfile(Context context, String uid);

    /**
     * Starts recording with a user.
     */
    void startRecording(Context context, String uid, int value);

    /**
     * Stops recording.
     */
    void stop();

    boolean isRecording();

    boolean isLive();

    boolean isBackgroundActive();

    boolean isBusy();

    /**
     * Takes the IM messages meant for the recording page.
     */
    void handleMessages(List<ImMessage> list);

    /**
     * Both isRemoteRecording and isLiving return isLive, so overriding isLive alone changes all
     * three answers at once.
     */
    default boolean isRemoteRecording() {
        return isLive();
    }

    default boolean isLiving() {
        return isLive();
    }

    /**
     * Both isBackgroundRecording and isPlaying return isBackgroundActive, so the three can never
     * disagree unless an alias is overridden.
     */
    default boolean isBackgroundRecording() {
        return isBackgroundActive();
    }

    default boolean isPlaying() {
        return isBackgroundActive();
    }

    /**
     * Both Activity starters widen to the Context overload, so startRecording is the single place
     * that does the work.
     */
    default void start(Activity activity, String uid, int value) {
        startRecording(activity, uid, value);
    }

    default void startRecord(Activity activity, String uid, int value) {
        startRecording(activity, uid, value);
    }

    default void showUserInfo(Context context, String uid) {
        showProfile(context, uid);
    }

    default void openUserProfile(Context context, String uid) {
        showProfile(context, uid);
    }
}
