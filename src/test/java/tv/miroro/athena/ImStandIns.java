package tv.miroro.athena;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalvebex.chudian.utils.KasUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.ApiServer;
import standin.AthenaEndpoints;
import standin.ImHttpEndpoints;
import standin.ImServer;
import standin.UploadEndpoints;
import tv.miroro.basis.StandInSetup;
import tv.miroro.basis.http.Server;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.hermes.model.Emojicon;
import tv.miroro.im.client.config.ImClientConfig;

/**
 * The stand-ins the IM screens talk to, with user 1 ("Me", token-1) signed in and users 2 and 3
 * known. The HTTP stand-in is one per sandbox (HttpImExecutor fixes its base when first loaded,
 * so the IM tests run in a sandbox of their own: @Config(instrumentedPackages = "tv.miroro.athena")),
 * its endpoints fresh each time; the IM server is new each time. start() points the app at them
 * (the IM api under /liveapp/) and re-runs the start's IM step, then waits for the login.
 */
public final class ImStandIns {

    /**
     * Static, so every instance in the same sandbox shares this server and its base url; it is
     * created only on the first construction.
     */
    private static ApiServer api;

    public final ImServer im;
    /**
     * The "/liveapp/" prefix matches the "liveapp/" path that start() appends to the base url for
     * the IM api.
     */
    public final ImHttpEndpoints imHttp = new ImHttpEndpoints("/liveapp/");
    public final AthenaEndpoints athena = new AthenaEndpoints();
    public final UploadEndpoints uploads = new UploadEndpoints();

    private ImStandIns() throws IOException {
        if (api == null) {
            api = ApiServer.start();
        }
        // New endpoint objects are installed on the shared server on every construction, so users
        // and state from an earlier instance are not reused.
        imHttp.install(api);
        athena.install(api);
        uploads.install(api);
        im = new ImServer();
        String[] names = {"Me", "Bob", "Cy"};
        // uid runs 1..3 and names[uid - 1] gives 1 "Me", 2 "Bob", 3 "Cy"; each user gets the same
        // token on both servers so either side accepts it.
        for (int uid = 1; uid <= 3; uid++) {
            im.addUser("token-" + uid, uid, names[uid - 1]);
            imHttp.addUser("token-" + uid, uid, names[uid - 1]);
        }
    }

    public static ImStandIns start() throws IOException {
        ImStandIns s = new ImStandIns();
        // commit() writes synchronously, so these values are stored before the steps below run.
        RuntimeEnvironment.getApplication().getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("server_custom_im_api_url", api.baseUrl() + "liveapp/")
                .putString("server_custom_im_host", ImServer.HOST)
                .putInt("server_custom_im_port", s.im.getPort())
                .commit();
        // The session is user 1 with "token-1", the pair the constructor registered for "Me".
        Data data = Router.services().get(Data.class);
        data.put("uid", "1");
        data.put("token", "token-1");
        StandInSetup.pointAt(api.baseUrl());
        // Runs after pointAt, so the url read here comes after the custom server settings are
        // applied.
        ImClientConfig.setToken(Server.getImApiUrl());
        // Forces HttpImExecutor to load only now, after the IM url is stored; a missing class
        // fails the test with an AssertionError.
        try {
            Class.forName("tv.miroro.im.client.http.HttpImExecutor");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        KasUtil.INSTANCE.initIm();
        awaitLogin();
        return s;
    }

    /**
     * Waits for the login's reply: the chat manager's state is "success" (1).
     */
    public static void awaitLogin() {
        // getErrorEvent() stays null until the first reply arrives, so the null check comes before
        // reading code.
        StandInSetup.await(() -> ChatManager.getErrorEvent() != null && ChatManager.getErrorEvent().code == 1);
    }

    public ApiServer api() {
        return api;
    }

    public String apiUrl() {
        return api.baseUrl();
    }

    /**
     * Taps the first emoji of the given type in an open emoji panel, paging through its categories
     * until one shows it.
     */
    public static void clickEmoji(View panel, String type) {
        // Only one page of the pager is inspected at a time, so each category is shown in turn.
        ViewPager categories = panel.findViewById(tv.miroro.hermes.R.id.emoji_viewPager);
        for (int page = 0; page < categories.getAdapter().getCount(); page++) {
            // false switches without animation, and idling the main looper lets the pager build
            // that page's views before the search.
            categories.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = emojiGrid(panel, type);
            if (grid != null) {
                for (int i = 0; i < grid.getCount(); i++) {
                    if (type.equals(((Emojicon) grid.getItemAtPosition(i)).mType)) {
                        // The view argument is null; position and id are both i.
                        grid.performItemClick(null, i, i);
                        return;
                    }
                }
            }
        }
        // Reached only when no page yields a grid with an item of that type.
        throw new AssertionError("no emoji of type " + type);
    }

    /**
     * Depth-first search that returns the first emoji_gridView whose first item has the type;
     * getCount() > 0 is checked first, so an empty grid never has item 0 read.
     */
    private static GridView emojiGrid(View view, String type) {
        if (view instanceof GridView && view.getId() == tv.miroro.hermes.R.id.emoji_gridView
                && ((GridView) view).getCount() > 0 && type.equals(((Emojicon) ((GridView) view).getItemAtPosition(0)).mType)) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = emojiGrid(((ViewGroup) view).getChildAt(i), type);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
