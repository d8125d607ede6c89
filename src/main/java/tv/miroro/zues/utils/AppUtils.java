/*
 * Small stateless helpers around a Context: dp conversion, screen size, connectivity, intent
 * resolution and the version name. isNetworkAvailable takes no Context and reads
 * Utils.getContext(), so Utils.init must have run before it is called.
 */
package tv.miroro.zues.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Screen, unit, network and package helpers.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * dp to whole pixels, rounded: 40dp at density 3 gives 120.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel: 10.5dp at
        // density 1.5 is 15.75, giving 16.
        return (int) (applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context) + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static float applyDimension(int unit, float value, Context context) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Display.getSize gives the area available to the app, which can leave out system
            // decoration such as the navigation bar.
            wm.getDefaultDisplay().getSize(point);
        } else {
            point.x = context.getResources().getDisplayMetrics().widthPixels;
            point.y = context.getResources().getDisplayMetrics().heightPixels;
        }
        return point;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean canResolve(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT, which
        // startActivity requires for implicit intents.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return canResolve(context, intent);
    }

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A manifest with no version name yields "" rather than null, like the not-found case.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
