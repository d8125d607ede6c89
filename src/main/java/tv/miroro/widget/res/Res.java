/*
 * Maps gender codes and fixed roles to the widget library's drawable ids; init keeps the
 * application context, and the several placeholder names all return the same drawable.
 */
package tv.miroro.widget.res;

import android.content.Context;
import android.text.TextUtils;

import tv.miroro.zues.R;

/**
 * Shared resources of the widget library.
 */
public final class Res {

    private static Context context;

    private Res() {
    }

    public static void init(Context ctx) {
        // Only the application context is kept, so the static field does not hold an activity.
        context = ctx.getApplicationContext();
    }

    /** The gender icon for 1 (male), 2 (female), or a neutral one for anything else. */
    public static int getGenderIcon(int gender) {
        if (gender == 1) {
            return R.drawable.widget_ic_gender_male;
        } else if (gender == 2) {
            return R.drawable.widget_ic_gender_female;
        }
        return R.drawable.widget_ic_gender_unknown;
    }

    /** The gender icon for "1" (male), "2" (female), or a neutral one for anything else. */
    public static int getGenderIcon(String gender) {
        // Empty or non-numeric text becomes 0 and so the neutral icon: "2" gives female, "x" and
        // "" give neutral; digits too many for an int make parseInt throw NumberFormatException.
        return getGenderIcon(TextUtils.isEmpty(gender) || !TextUtils.isDigitsOnly(gender.trim()) ? 0 : Integer.parseInt(gender.trim()));
    }

    public static int genderRes(String gender) {
        return getGenderIcon(gender);
    }

    /** The image shown while a picture loads or when it has none. */
    public static int getPlaceholder() {
        return R.drawable.widget_placeholder;
    }

    public static int placeholder() {
        return getPlaceholder();
    }

    public static int placeholderRes() {
        return getPlaceholder();
    }

    public static int defaultPlaceholder() {
        return getPlaceholder();
    }

    public static int defaultImage() {
        return getPlaceholder();
    }

    /** The background behind a cover picture that has not loaded. */
    public static int getDefaultBg() {
        return R.drawable.widget_default_bg;
    }
}
