package tv.miroro.play;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Proxy;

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
import tv.miroro.basis.router.facade.business.Main;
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

    /**
     * The host app answers the activity in front; MainImpl as written answers none, so the test
     * registers it with its front-activity answer replaced.
     */
    protected static void inFront(Activity activity) {
        Main main = Router.instance().getService(Main.class);
        Router.instance().register(Main.class, (Main) Proxy.newProxyInstance(Main.class.getClassLoader(),
                new Class<?>[]{Main.class}, (proxy, method, args) -> method.getName().equals("currentActivity")
                        || method.getName().equals("a") && args == null ? activity : method.invoke(main, args)));
    }

    /**
     * Likewise the host app's login check, answered for the stored user.
     */
    protected static void signedIn() {
        Main main = Router.instance().getService(Main.class);
        Router.instance().register(Main.class, (Main) Proxy.newProxyInstance(Main.class.getClassLoader(),
                new Class<?>[]{Main.class}, (proxy, method, args) -> method.getName().equals("checkLogin")
                        ? Boolean.TRUE : method.invoke(main, args)));
    }

    protected SingleFragmentActivity openPage(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class).putExtra("page", page);
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class, intent);
        return controller.setup().get();
    }
}
