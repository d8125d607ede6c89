/*
 * Runs the IM HTTP executors against a local ApiServer and checks what reaches their callbacks.
 * setUp registers the endpoints and 22 users, points the client config at the server and makes
 * token-a the caller. Each test then makes one call at a time and reads its outcome with next().
 * The callbacks built by data() and done() append every success or ErrorResponse to one shared
 * list, so outcomes are read in the order they arrive. The server is static, started by the first
 * setUp and stopped once after the class.
 */
package tv.miroro.im.client.http;

import static org.junit.Assert.assertEquals;
import static tv.miroro.basis.StandInSetup.await;
import static tv.miroro.im.client.ImClientExecutorTest.clientInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ApiServer;
import standin.ImHttpEndpoints;
import tv.miroro.athena.toolkit.ImHttp;
import tv.miroro.basis.StandInSetup;
import tv.miroro.basis.http.Server;
import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.message.category.FlowWrapper;
import tv.miroro.im.client.config.ChatConfig;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.http.category.HttpChatBlacklistExecutor;
import tv.miroro.im.client.http.category.HttpChatConfigExecutor;
import tv.miroro.im.client.http.category.HttpFriendExecutor;
import tv.miroro.im.client.http.category.HttpImUserExecutor;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.user.ImUser;

/**
 * The IM HTTP calls through the HttpXxxExecutor classes, ImHttp and the Router's Http to the
 * stand-in. HttpImExecutor takes its base from ImClientConfig once per process (as at the app's
 * start), so this class runs in a sandbox of its own (instrumentedPackages) with one server; a value
 * holding "liveapp" is taken as the whole base.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.miroro.im.client.http")
public class ImHttpTest {

    /**
     * Shared by every test and started lazily in setUp, so all tests see the same base URL; only
     * stopServer stops it.
     */
    private static ApiServer server;

    /**
     * The "/liveapp/" prefix matches the base given to pointAt in setUp, so the executors' paths
     * land on these endpoints.
     */
    private final ImHttpEndpoints endpoints = new ImHttpEndpoints("/liveapp/");
    /**
     * Callbacks may add from another thread while next() polls the size on the test thread, hence
     * a concurrent list.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * Index of the next unread entry in results; JUnit makes a new instance per test, so it starts
     * at 0 each time.
     */
    private int taken;

    @Before
    public void setUp() throws Exception {
        // Only the first test's setUp starts the server; later ones reuse it.
        if (server == null) {
            server = ApiServer.start();
        }
        // Runs before every test with this instance's own endpoints object.
        endpoints.install(server);
        endpoints.addUser("token-a", 1L, "Anna");
        // uids 2 to 22 give 21 extra users, one more than the 20-item page the do-not-disturb test
        // expects.
        for (long uid = 2; uid <= 22; uid++) {
            endpoints.addUser("token-" + uid, uid, "user" + uid);
        }
        StandInSetup.pointAt(server.baseUrl() + "liveapp/");
        // Must follow pointAt so that Server.getImApiUrl() reflects the new base.
        ImClientConfig.setToken(Server.getImApiUrl());
        ImClientConfig.setHttpExecutor(new ImHttp());
        // token-a belongs to uid 1; serverErrorCodeReachesTheCallback swaps this fetcher, and the
        // next setUp puts it back.
        ImClientConfig.setClientInfoFetcher(() -> clientInfo("token-a"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void blacklistAddListRemove() {
        // Each call waits for its "ok" before the next one starts, so the list order asserted
        // below follows the order of the adds.
        HttpChatBlacklistExecutor.addToBlacklist(2L, done());
        assertEquals("ok", next());
        HttpChatBlacklistExecutor.addToBlacklist(3L, done());
        assertEquals("ok", next());
        HttpChatBlacklistExecutor.getBlacklist(data());
        assertEquals("[user2, user3]", nicknames(next()));
        HttpChatBlacklistExecutor.removeFromBlacklist(2L, done());
        assertEquals("ok", next());
        HttpChatBlacklistExecutor.getBlacklist(data());
        assertEquals("[user3]", nicknames(next()));
    }

    @Test
    public void chatConfigListAndSet() {
        ChatConfig config = new ChatConfig();
        config.setType(2);
        config.setValue("1");
        // Only type 2 is set, to "1"; the expected list shows types 1 and 3 still at "0".
        HttpChatConfigExecutor.setChatConfig(config, done());
        assertEquals("ok", next());
        HttpChatConfigExecutor.getChatConfigList(data());
        assertEquals("[ChatConfig{type=1, value='0'}, ChatConfig{type=2, value='1'}, ChatConfig{type=3, value='0'}]",
                String.valueOf(next()));
    }

    @Test
    public void friendListUserAndUserConfig() {
        // The friendship between uid 1 and uid 4 is put straight into the server data rather than
        // made through an executor.
        endpoints.addFriends(1L, 4L);
        HttpFriendExecutor.getFriendList(data());
        assertEquals("[user4]", nicknames(next()));
        HttpImUserExecutor.getUser(5L, data());
        ImUser user = (ImUser) next();
        assertEquals(5L, user.getUid());
        assertEquals("user5", user.getNickname());
        HttpFriendExecutor.addDisturb("4", done());
        assertEquals("ok", next());
        HttpImUserExecutor.getUserConfig(4L, data());
        SimpleJSONObject config = (SimpleJSONObject) next();
        // The default -1 tells a missing key apart from 0. uid 4, a friend marked do-not-disturb,
        // reads 1 and 1; uid 5, neither, reads 0 and 0.
        assertEquals(1, config.optInt("relation", -1));
        assertEquals(1, config.optInt("settings", -1));
        HttpImUserExecutor.getUserConfig(5L, data());
        config = (SimpleJSONObject) next();
        assertEquals(0, config.optInt("relation", -1));
        assertEquals(0, config.optInt("settings", -1));
    }

    @Test
    public void doNotDisturbPagesByBreakpointAndRemoves() {
        // Marks all 21 users, one more than fits on a page.
        for (long uid = 2; uid <= 22; uid++) {
            HttpFriendExecutor.addDisturb(String.valueOf(uid), done());
            assertEquals("ok", next());
        }
        HttpFriendExecutor.getDisturbList(null, data());
        FlowWrapper<ImUser> page = (FlowWrapper<ImUser>) next();
        // With a null breakpoint the first page holds 20 of the 21 entries, and its breakpoint
        // "21" fetches the remainder: user22 alone.
        assertEquals(20, page.getItems().size());
        assertEquals(21, page.getCount());
        assertEquals("21", page.getBreakpoint());
        HttpFriendExecutor.getDisturbList(page.getBreakpoint(), data());
        assertEquals("[user22]", nicknames(((FlowWrapper<ImUser>) next()).getItems()));
        HttpFriendExecutor.removeDisturb("22", done());
        assertEquals("ok", next());
        // The same breakpoint "21", reused after user22 is removed, yields an empty page.
        HttpFriendExecutor.getDisturbList("21", data());
        assertEquals("[]", nicknames(((FlowWrapper<ImUser>) next()).getItems()));
    }

    @Test
    public void serverErrorCodeReachesTheCallback() {
        HttpImUserExecutor.getUser(99L, data());
        ErrorResponse error = (ErrorResponse) next();
        // uid 99 was never added, so the server's 404 and message arrive as an ErrorResponse
        // through onError.
        assertEquals(404, error.getErrorCode());
        assertEquals("no such user: 99", error.getErrorMessage());
        // An unknown token makes the next call fail with 401 instead of "ok".
        ImClientConfig.setClientInfoFetcher(() -> clientInfo("token-unknown"));
        HttpChatBlacklistExecutor.addToBlacklist(2L, done());
        assertEquals(401, ((ErrorResponse) next()).getErrorCode());
    }

    private Object next() {
        // Copied to a local because the lambda needs an effectively final value. For example, with
        // taken 2 it waits for size > 2, returns results.get(2) and leaves taken at 3.
        int n = taken;
        await(() -> results.size() > n);
        return results.get(taken++);
    }

    /**
     * Both outcomes go into the same list, so a test casts next() to the data type or to
     * ErrorResponse.
     */
    private <T> Callback<T> data() {
        return new Callback<T>() {
            @Override
            public void onSuccess(T data) {
                results.add(data);
            }

            @Override
            public void onError(ErrorResponse error) {
                results.add(error);
            }
        };
    }

    /**
     * A success carries no data, so the marker string "ok" stands for it in results.
     */
    private SimpleCallback done() {
        return new SimpleCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(ErrorResponse error) {
                results.add(error);
            }
        };
    }

    /**
     * An ErrorResponse from next() fails here with a ClassCastException, which fails the test.
     */
    private static String nicknames(Object users) {
        List<String> names = new ArrayList<>();
        for (Object user : (List<?>) users) {
            names.add(((ImUser) user).getNickname());
        }
        return names.toString();
    }
}
