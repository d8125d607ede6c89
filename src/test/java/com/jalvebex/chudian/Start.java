/*
 * Prints what the app shows at start instead of asserting anything. It reports the application
 * class and debug flag, and resolves each name in FACADES through Router to print its
 * implementation. It then looks up the launcher activity in the manifest, builds it through
 * setup() and drains the main looper. Finally it walks the decor view and prints every visible
 * TextView that has text.
 */
package com.jalvebex.chudian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tv.miroro.basis.router.Router;

/**
 * The app's start under Robolectric (its host here): AppContext boots from the manifest, then the
 * launcher activity, if the manifest names one, is opened and what it shows is printed.
 * Run with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Fully qualified names loaded with Class.forName, so a class absent from the build is skipped
     * at run time instead of breaking compilation.
     */
    private static final String[] FACADES = {
            "tv.miroro.basis.http.Http",
            "tv.miroro.basis.router.facade.business.Main",
            "tv.miroro.basis.router.facade.business.Data",
            "tv.miroro.basis.router.facade.business.Play",
            "tv.miroro.basis.router.facade.business.Record",
            "tv.miroro.basis.router.facade.component.Dns",
            "tv.miroro.basis.router.facade.component.Clock",
            "tv.miroro.basis.http.HttpMonitor",
            "tv.miroro.basis.router.facade.component.Upload",
    };

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        System.out.println("debug: " + Router.isDebug());
        for (String name : FACADES) {
            Object impl = null;
            try {
                // impl stays null when the class is missing, and a null result from Router prints
                // nothing either; both cases are silent.
                impl = Router.instance().get(Class.forName(name));
            } catch (ClassNotFoundException e) {
                // that part is not in the build yet
            }
            if (impl != null) {
                System.out.println("component " + name + " -> " + impl.getClass().getName());
            }
        }
        // Limiting the query to the app's own package keeps launcher activities of other installed
        // packages out of the result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            System.out.println("no launcher activity in the manifest");
            return;
        }
        // Only the first match is opened. asSubclass throws ClassCastException if that manifest
        // entry is not an Activity.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // Runs the tasks already posted to the main looper, so text those tasks set appears in the
        // printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("first screen: " + cls.getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone hides its whole subtree, so its children are skipped
        // too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The same indent is passed down, so the printout is flat, not nested by depth.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
