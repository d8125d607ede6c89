/*
 * Checks under Robolectric that the application start hands the app instance to Utils, Router and
 * FileDownloadHelper with Router in debug mode. It also checks that SimpleActivityManager follows
 * the current activity: starting a plain Activity makes it current, and pausing it clears it. With
 * no stored user, Play.openOrderDetail starts no activity.
 */
package com.jalvebex.chudian;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jalvebex.chudian.toolkit.SimpleActivityManager;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Play;
import tv.miroro.zues.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpTheMainProcess() {
        // The cast fails with ClassCastException if the application Robolectric started is not an
        // AppContext.
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertSame(app, Utils.getContext());
        assertSame(app, Router.application());
        assertTrue(Router.isDebug());
        assertSame(app, FileDownloadHelper.getAppContext());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), SimpleActivityManager.Companion.getInstance().getCurrentActivity());
        // no user is stored: Play's entries open nothing
        Router.instance().getService(Play.class).openOrderDetail(controller.get(), "1");
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Pausing alone clears the current activity; the activity is not destroyed here.
        controller.pause();
        assertNull(SimpleActivityManager.Companion.getInstance().getCurrentActivity());
    }
}
