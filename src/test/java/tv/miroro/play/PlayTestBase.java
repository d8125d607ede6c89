package tv.miroro.play;

import android.content.Intent;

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
import tv.miroro.play.ui.common.SingleFragmentActivity;

/**
 * Starts the play backend stand-in, points the app at it and signs in the stored user "100".
 */
public abstract class PlayTestBase {

    protected PlayEndpoints play;
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        play = new PlayEndpoints();
        server = StandInSetup.start(play);
        Router.instance().getService(Data.class).put("uid", "100");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SingleFragmentActivity openPage(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class).putExtra("page", page);
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class, intent);
        return controller.setup().get();
    }
}
