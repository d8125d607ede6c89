/*
 * The field instance is never assigned, so getInstance always returns null, and resumeIfHidden and
 * hideWhenBackground do nothing.
 */
package tv.miroro.athena.widget.floatwindow;

import android.app.Activity;

/**
 * The floating chat icon shown over other screens. The app shows none, so there is no manager and
 * getInstance is null; callers skip the icon then.
 */
public class FloatIMIconMgr {
    private static FloatIMIconMgr instance;

    public static FloatIMIconMgr getInstance() {
        return instance;
    }

    public void resumeIfHidden() {
    }

    public void hideWhenBackground(Activity activity) {
    }
}
