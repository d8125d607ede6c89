/*
 * Wraps the platform's activity and fragment transition calls with one slide set: an entering page
 * slides in over a page that holds still, and a leaving page slides out while the page below
 * holds.
 */
package tv.miroro.widget.res;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;

import tv.miroro.zues.R;

/**
 * Page transitions: pages come in from the right and leave to the right.
 */
public final class Animations {

    private Animations() {
    }

    /** After startActivity (enter) or finish (leave). */
    public static void applyActivityAnimation(Activity activity, boolean enter) {
        if (enter) {
            // overridePendingTransition only affects the transition just requested, so a later
            // call has no effect on it.
            activity.overridePendingTransition(R.anim.widget_slide_in_right, R.anim.widget_hold);
        } else {
            activity.overridePendingTransition(R.anim.widget_hold, R.anim.widget_slide_out_right);
        }
    }

    /** On a transaction that adds (enter) or removes a page fragment. */
    public static void applyFragmentAnimation(FragmentTransaction transaction, boolean enter) {
        if (enter) {
            // The four-argument form also sets the pop animations, so popping this transaction off
            // the back stack slides the page out again.
            transaction.setCustomAnimations(R.anim.widget_slide_in_right, R.anim.widget_hold,
                    R.anim.widget_hold, R.anim.widget_slide_out_right);
        } else {
            transaction.setCustomAnimations(R.anim.widget_hold, R.anim.widget_slide_out_right);
        }
    }

    public static void applyFragmentAnimations(FragmentTransaction transaction, boolean enter) {
        applyFragmentAnimation(transaction, enter);
    }
}
