/*
 * Writes the custom-server preferences before AppContext.onCreate runs, so the app's own start
 * reads them.
 */
package com.jalvebex.chudian;

import android.content.Context;

/**
 * Robolectric starts this in place of AppContext in tests: before the app's own start it stores the
 * debug server setting, so the start talks to this machine (a closed port until a test starts its
 * stand-ins and points the app at them), never to the addresses the code names.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        // commit() writes synchronously, so the write has finished before super.onCreate runs.
        getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE).edit()
                .putString("server_type", "Custom")
                .putString("server_custom_url", "http://127.0.0.1:9/")
                .putString("server_custom_im_host", "127.0.0.1")
                .putInt("server_custom_im_port", 9)
                .commit();
        // Must stay last, because the preferences have to exist when the parent start reads them.
        super.onCreate();
    }
}
