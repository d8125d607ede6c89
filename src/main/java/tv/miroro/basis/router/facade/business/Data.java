package tv.miroro.basis.router.facade.business;

import android.app.Application;

/**
 * The app's stored key/value data. Implementations provide the short names; callers use
 * put/getString/getBoolean, which pass on to them.
 */
public interface Data {

    void a(Application application);

    /**
     * Stores a value.
     */
    void a(String key, String value);

    /**
     * The stored string, or defaultValue.
     */
    String b(String key, String defaultValue);

    /**
     * The stored boolean, or defaultValue.
     */
    boolean a(String key, boolean defaultValue);

    default void put(String key, String value) {
        a(key, value);
    }

    default String getString(String key, String defaultValue) {
        return b(key, defaultValue);
    }

    default boolean getBoolean(String key, boolean defaultValue) {
        return a(key, defaultValue);
    }
}
