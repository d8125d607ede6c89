package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.util.function.BiConsumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;
import standin.PlayEndpoints;
import tv.miroro.basis.StandInSetup;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.basis.router.facade.business.Play;
import tv.miroro.play.ui.common.SingleFragmentActivity;

/**
 * Starts the play backend stand-in, points the app at it and stores the signed-in user "100".
 */
public abstract class PlayTestBase {

    protected PlayEndpoints play;
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        play = new PlayEndpoints();
        server = StandInSetup.start(play);
        Router.instance().getService(Data.class).put("uid", "100");
        Router.instance().getService(Data.class).put("token", "token-100");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs a Play entry from a screen in front and builds the activity it starts, checked to be of
     * the given type.
     */
    protected static <T extends Activity> T open(Class<T> type, BiConsumer<Play, Activity> entry) {
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Clearing first means the intent read below can only be the one started by the entry.
        shadowOf(from).clearNextStartedActivities();
        entry.accept(Router.instance().getService(Play.class), from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing against null when nothing was started turns a missing navigation into an
        // assertion failure instead of a NullPointerException.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected SingleFragmentActivity openPage(int page) {
        // The "page" extra selects which page SingleFragmentActivity hosts, such as
        // PAGE_SYSTEM_MESSAGES or PAGE_IM_SETTINGS.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class).putExtra("page", page);
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class, intent);
        return controller.setup().get();
    }
}
