package tv.miroro.zues.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the shared libraries.
 */
public final class Utils {

    private static Application application;

    private Utils() {
    }

    public static void a(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static Application application() {
        return application;
    }
}
