/*
 * Reads system bar sizes from the platform's own dimension resources and sets up a transparent
 * status bar. applyStatusBar returns the status bar height so content that now starts at the
 * screen top can be offset.
 */
package tv.miroro.zues.utils.systemBar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar sizes, and the translucent status bar the screens draw under.
 */
public final class SystemBarUtil {

    private SystemBarUtil() {
    }

    public static int getStatusBarHeight(Context context) {
        return dimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimension(context, "navigation_bar_height");
    }

    private static int dimension(Context context, String name) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        // Looked up by name in the "android" package; id 0 means the device has no such resource,
        // and the size is then 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the window is shorter than the real screen by the navigation bar.
     */
    public static boolean isNavigationBarShown(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // For example, a real size of 1080x2340 and a window of 1080x2214 gives true; any
        // difference in either axis counts.
        return realSize.y != size.y || realSize.x != size.x;
    }

    /**
     * Lets the content draw under a transparent status bar. Returns the status bar height the
     * content then has to leave free, or 0 when the platform cannot do it.
     */
    public static int applyStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 0;
        }
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only when the window draws the bar background and is not
        // translucent, hence these two flags.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lets content extend under the status bar; LAYOUT_STABLE keeps the
        // reported insets fixed as bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        return getStatusBarHeight(activity);
    }

    public static int apply(Activity activity) {
        return applyStatusBar(activity);
    }
}
