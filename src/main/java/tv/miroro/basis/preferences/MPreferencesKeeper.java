/*
 * Opens app-private SharedPreferences files by name. Router.init must have set the application
 * first, since getContext is null before that.
 */
package tv.miroro.basis.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import tv.miroro.basis.router.Router;

/**
 * The app's SharedPreferences files by name, from the Router's context.
 */
public final class MPreferencesKeeper {

    private MPreferencesKeeper() {
    }

    public static SharedPreferences getPreferences(String name) {
        return Router.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
