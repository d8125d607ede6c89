package tv.miroro.widget.res;

import android.content.Context;

/**
 * Shared resources of the widget library.
 */
public final class Res {

    private static Context context;

    private Res() {
    }

    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
