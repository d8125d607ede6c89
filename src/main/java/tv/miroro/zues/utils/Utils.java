/*
 * Keeps the Application in a static field set by init, and offers null-tolerant empty checks and
 * number parsers that return a fallback instead of throwing. getContext, getAppContext and
 * application all read that field, so init must run before any of them is used; until then they
 * return null.
 */
package tv.miroro.zues.utils;

import android.app.Application;
import android.content.Context;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds the application context for the shared libraries, plus the small checks and number
 * parsers the whole app uses.
 */
public final class Utils {

    private static Application application;

    private Utils() {
    }

    public static void init(Application app) {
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

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmptyList(List<?> list) {
        return isEmpty(list);
    }

    /**
     * Null, blank or malformed text gives 0.
     */
    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int defaultValue) {
        // Blank text such as "  " passes the empty check but trims to "", which fails parsing and
        // gives defaultValue; out-of-range values like "3000000000" also give it.
        if (isEmpty(text)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String text) {
        if (isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * As with parseInt, a parse failure returns 0; Double.parseDouble also accepts forms such as
     * "1e3" and "NaN".
     */
    public static double parseDouble(String text) {
        if (isEmpty(text)) {
            return 0D;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0D;
        }
    }
}
