/*
 * Static wrappers that set one transform property by calling the View method of the same name with
 * the value unchanged, so the view must not be null.
 */
package tv.miroro.zues.toolkit.viewhelper;

import android.view.View;

/**
 * Static setters for view transform properties.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setScaleX(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    public static void setScaleY(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
