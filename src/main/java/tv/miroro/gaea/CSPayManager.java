/*
 * Stateless static helpers that gather what a pay request needs about the app and the device.
 * getAppParam reads the package name and version through the Router's context. getClientInfo
 * builds a small JSON string from Build fields and the activity's display size. Both build a fresh
 * object on every call, and nothing is cached between payments.
 */
package tv.miroro.gaea;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.router.Router;
import tv.miroro.gaea.model.PayAppParam;

/**
 * What every pay request carries about the app and the device.
 */
public class CSPayManager {

    /**
     * The app's package and version, or null before the app context is set.
     */
    public static PayAppParam getAppParam() {
        Context context = Router.getContext();
        // The Router's context can be null until the app registers one. Callers must then handle a
        // null PayAppParam rather than a half-filled one.
        if (context == null) {
            return null;
        }
        PayAppParam param = new PayAppParam();
        param.packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(param.packageName, 0);
            param.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            param.versionName = "";
        }
        return param;
    }

    /**
     * The paying client as a JSON string: OS, device and screen.
     */
    public static String getClientInfo(Activity activity) {
        JSONObject info = new JSONObject();
        try {
            info.put("os", "android");
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("model", Build.MODEL);
            // A null activity gives JSON without a screen key, e.g.
            // {"os":"android","osVersion":"9","model":"X"}.
            if (activity != null) {
                // The size is width x height in pixels for the current orientation, e.g.
                // "1080x1920" in portrait and "1920x1080" in landscape.
                info.put("screen", activity.getResources().getDisplayMetrics().widthPixels + "x"
                        + activity.getResources().getDisplayMetrics().heightPixels);
            }
        } catch (JSONException e) {
            // Whatever was put before the exception is still returned, so the result is always a
            // JSON object string.
            e.printStackTrace();
        }
        return info.toString();
    }
}
