package tv.miroro.zues.toolkit.viewhelper;

import android.view.View;

/**
 * Static setters for view transform properties.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /** alpha */
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** scaleX */
    public static void b(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    /** scaleY */
    public static void c(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    /** translationX */
    public static void d(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    /** translationY */
    public static void e(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
