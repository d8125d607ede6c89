package tv.miroro.basis.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.miroro.basis.router.Router;

/**
 * The app's SharedPreferences files by name, opened once each from the Router's context.
 */
public final class MPreferencesKeeper {

    private static final Map<String, SharedPreferences> PREFERENCES = new ConcurrentHashMap<>();

    private MPreferencesKeeper() {
    }

    public static SharedPreferences getPreferences(String name) {
        SharedPreferences preferences = PREFERENCES.get(name);
        if (preferences == null) {
            preferences = Router.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            PREFERENCES.put(name, preferences);
        }
        return preferences;
    }
}
