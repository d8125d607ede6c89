/*
 * Facade over the app's key/value store. The Application comes in through init, values go in only
 * as strings, and reads come back as a string or a boolean.
 */
package tv.miroro.basis.router.facade.business;

import android.app.Application;

/**
 * The app's stored key/value data: callers use put/getString/getBoolean, which the
 * implementations provide.
 */
public interface Data {

    void init(Application application);

    /**
     * Stores a value.
     */
    void put(String key, String value);

    /**
     * The stored string, or defaultValue.
     */
    String getString(String key, String defaultValue);

    /**
     * The stored boolean, or defaultValue.
     */
    boolean getBoolean(String key, boolean defaultValue);
}
