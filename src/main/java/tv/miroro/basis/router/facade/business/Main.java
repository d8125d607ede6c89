/*
 * Facade for the host app's features as other modules see them: pages opened from a Context or
 * Activity, the login check and the activity in front. Callers may use the default methods, which
 * fill in a missing argument and pass on to an abstract method, or the abstract methods directly.
 * Only the abstract ones need an implementation.
 */
package tv.miroro.basis.router.facade.business;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

/**
 * The host app's pages and session, reached from the feature modules. The defaults below map a
 * missing argument or give a page a second name, and pass on to the methods above. The methods
 * still named a and b have no caller, so their use does not show what they do.
 */
public interface Main {

    void a(Context context);

    void init(Application application);

    void a(FragmentActivity activity);

    void b(Activity activity);

    /**
     * The activity in front, or null.
     */
    Activity currentActivity();

    boolean a(int code);

    /**
     * Whether the user is logged in; may open the login page.
     */
    boolean isLoggedIn(Context context, String dataInfo);

    /**
     * Opens the recharge page.
     */
    void openRechargePage(Context context, String dataInfo);

    /**
     * Opens the real-name verification page.
     */
    void openRealNameVerification(Activity activity);

    /**
     * Opens a user's space.
     */
    void openUserSpacePage(Context context, String targetUserId, JSONObject data);

    /**
     * Opens a web page.
     */
    void openWebPage(Context context, String url, String title);

    void a(Context context, String toId, String toNickname, String toImage);

    /**
     * Opens a target by its key.
     */
    void openTarget(Context context, String content, String uid);

    void a(Context context, String uid, JSONObject datainfo);

    void a(String json);

    /**
     * The implementations take no null path, so a missing one is passed as "".
     */
    default boolean checkLogin(Context context, String path) {
        return isLoggedIn(context, path == null ? "" : path);
    }

    default void openRecharge(Context context, String dataInfo) {
        // A null dataInfo is passed as "", as in checkLogin.
        openRechargePage(context, dataInfo == null ? "" : dataInfo);
    }

    /**
     * openVerifyPage and openVerifyName make the same call; neither adds anything.
     */
    default void openVerifyPage(Activity activity) {
        openRealNameVerification(activity);
    }

    default void openVerifyName(Activity activity) {
        openRealNameVerification(activity);
    }

    default void openUserSpace(Context context, String uid, JSONObject data) {
        // A null data becomes an empty JSONObject, so the implementation always gets an object.
        openUserSpacePage(context, uid, data == null ? new JSONObject() : data);
    }
}
