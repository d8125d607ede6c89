/*
 * A thin wrapper over one SharedPreferences file, fetched once at construction through
 * MPreferencesKeeper. Router.init must therefore have run before an instance is built.
 */
package tv.miroro.basis.preferences;

import android.content.SharedPreferences;

/**
 * The app's main key/value store, kept in the SharedPreferences file "MiroroMainPrefs": putString
 * puts, getString and getBoolean get.
 */
public class MPreferencesImpl {

    public static final String NAME = "MiroroMainPrefs";

    private final SharedPreferences preferences;

    public MPreferencesImpl() {
        preferences = MPreferencesKeeper.getPreferences(NAME);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Values are put as strings, so "true"/"false" read as booleans here; a stored boolean is read
     * as it is.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        // getAll gives the raw stored type, so a boolean and a string under the key both work. For
        // example, "TRUE" reads true and "yes" reads false.
        Object value = preferences.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        // A missing key or any other type, such as an int, gives defaultValue.
        return defaultValue;
    }
}
