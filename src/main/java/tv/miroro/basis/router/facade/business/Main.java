package tv.miroro.basis.router.facade.business;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

/**
 * The host app's pages and session, reached from the feature modules. Implementations provide the
 * short names; callers use the readable names below, which pass on to them.
 */
public interface Main {

    void a(Context context);

    void a(Application application);

    void a(FragmentActivity activity);

    void b(Activity activity);

    /**
     * The activity in front, or null.
     */
    Activity a();

    boolean a(int code);

    /**
     * Whether the user is logged in; may open the login page.
     */
    boolean a(Context context, String dataInfo);

    /**
     * Opens the recharge page.
     */
    void b(Context context, String dataInfo);

    /**
     * Opens the real-name verification page.
     */
    void a(Activity activity);

    /**
     * Opens a user's space.
     */
    void b(Context context, String targetUserId, JSONObject data);

    /**
     * Opens a web page.
     */
    void a(Context context, String url, String title);

    void a(Context context, String toId, String toNickname, String toImage);

    /**
     * Opens a target by its key.
     */
    void b(Context context, String content, String uid);

    void a(Context context, String uid, JSONObject datainfo);

    void a(String json);

    default Activity currentActivity() {
        return a();
    }

    /**
     * The implementations take no null path, so a missing one is passed as "".
     */
    default boolean checkLogin(Context context, String path) {
        return a(context, path == null ? "" : path);
    }

    default void openRecharge(Context context, String dataInfo) {
        b(context, dataInfo == null ? "" : dataInfo);
    }

    default void openVerifyPage(Activity activity) {
        a(activity);
    }

    default void openVerifyName(Activity activity) {
        a(activity);
    }

    default void openUserSpace(Context context, String uid, JSONObject data) {
        b(context, uid, data == null ? new JSONObject() : data);
    }

    default void openWebPage(Context context, String url, String title) {
        a(context, url, title);
    }

    default void openTarget(Context context, String key, String uid) {
        b(context, key, uid);
    }
}
