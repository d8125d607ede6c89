package tv.miroro.basis.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.miroro.basis.StandInSetup.await;

import android.content.Context;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.jalvebex.chudian.utils.KasUtil;

import standin.ApiServer;
import standin.BasisEndpoints;
import tv.miroro.basis.StandInSetup;
import tv.miroro.basis.http.listener.DownloadListener;
import tv.miroro.basis.http.listener.JsonCallbackWrapper;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Clock;
import tv.miroro.basis.router.facade.component.Dns;

@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {

    /**
     * JUnit builds a new test instance per test, so each test gets fresh endpoints.
     */
    private final BasisEndpoints endpoints = new BasisEndpoints();
    private ApiServer server;
    private Http http;

    @Before
    public void setUp() throws Exception {
        server = StandInSetup.start(endpoints);
        http = Router.services().get(Http.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records what reaches a JsonCallbackWrapper, whichever of its method sets a caller overrides. */
    private static class Result {
        final List<String> calls = new ArrayList<>();
        /**
         * The parsed body passed to a success callback.
         */
        JSONObject json;
        /**
         * The code passed to onCallFailure.
         */
        int code;
        /**
         * The extra passed to onCallFailure.
         */
        String extra;
    }

    @Test
    public void getAndPostWithParametersReachTheCallback() {
        Map<String, Object> report = new HashMap<>();
        report.put("requestUrl", "http://a.example/x");
        // type is posted as the number 4; the listing below filters on the string "4" and expects
        // this report back.
        report.put("type", 4);
        Result posted = new Result();
        // the first method set
        http.post(Server.getBase(), "api/monitor/feedback.htm?", report, RequestTag.create(), new JsonCallbackWrapper() {
            @Override
            public void onStart() {
                posted.calls.add("start");
            }

            @Override
            public void onSuccess(String response, JSONObject json) {
                posted.calls.add("success");
                posted.json = json;
            }

            @Override
            public void onFinish() {
                posted.calls.add("finish");
            }
        });
        await(() -> posted.calls.contains("finish"));
        // The order must be start, then success, then finish, with nothing else.
        assertEquals("[start, success, finish]", posted.calls.toString());
        // -1 is the fallback, so this requires a code field equal to 0.
        assertEquals(0, posted.json.optInt("code", -1));

        Map<String, Object> filter = new HashMap<>();
        filter.put("type", "4");
        Result listed = new Result();
        // the second method set
        http.get(Server.getBase(), "api/monitor/list.htm", filter, RequestTag.normal(), new JsonCallbackWrapper() {
            @Override
            public void callStart() {
                listed.calls.add("start");
            }

            @Override
            public void callSuccess(String response, JSONObject json) {
                listed.calls.add("success");
                listed.json = json;
            }
        });
        // This set has no finish hook, so the wait is on success instead.
        await(() -> listed.calls.contains("success"));
        JSONArray items = listed.json.optJSONObject("data").optJSONArray("items");
        assertEquals(1, items.length());
        assertEquals("http://a.example/x", items.optJSONObject(0).optString("requestUrl"));
    }

    @Test
    public void failuresGiveTheErrorCallbackWithTheirCode() throws Exception {
        // The timestamp endpoint answers 200 with a body that is not JSON; the failure carries 200
        // and, as extra, a body of digits only.
        Result notJson = failing("api/timestamp/get.htm");
        assertEquals(200, notJson.code);
        assertTrue(notJson.extra.matches("\\d+"));
        assertEquals(404, failing("api/none.htm").code);

        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening on it,
        // so connecting is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // Later requests through Server.getApiUrl() in this test go to the closed port.
        StandInSetup.pointAt("http://127.0.0.1:" + closedPort + "/");
        Result unreachable = failing("api/monitor/list.htm");
        assertEquals(-1, unreachable.code);
        // A refused connection gives code -1 and no extra.
        assertNull(unreachable.extra);
    }

    /** A GET whose failure arrives in the third method set. */
    private Result failing(String path) {
        Result result = new Result();
        // Uses Server.getApiUrl(), so the target follows any earlier pointAt.
        http.get(Server.getApiUrl(), path, null, RequestTag.create(), new JsonCallbackWrapper() {
            @Override
            public void onCallSuccess(String response, JSONObject json) {
                result.calls.add("success");
            }

            @Override
            public void onCallFailure(int code, String message, String extra) {
                result.calls.add("failure");
                result.code = code;
                result.extra = extra;
            }
        });
        await(() -> !result.calls.isEmpty());
        // Exactly one call, a failure, so no success came first.
        assertEquals("[failure]", result.calls.toString());
        return result;
    }

    @Test
    public void downloadWritesTheFileWithProgress() throws Exception {
        byte[] content = new byte[300_000];
        // The fixed seed gives the same content every run; 300000 bytes is large enough that more
        // than one progress step is expected.
        new Random(1).nextBytes(content);
        endpoints.putFile("voice.amr", content);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice/voice.amr");
        List<String> calls = new ArrayList<>();
        List<Integer> progress = new ArrayList<>();
        File[] done = new File[1];
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onProgress(int percent) {
                // Progress must arrive on the main thread.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                progress.add(percent);
            }

            @Override
            public void onSuccess(File file) {
                calls.add("success");
                done[0] = file;
            }

            @Override
            public void onFailure(int code, String msg, Throwable t) {
                calls.add("failure " + code);
            }
        };
        http.download(Server.getApiUrl() + "files/voice.amr", out, listener);
        // Two calls means start plus exactly one of success or failure.
        await(() -> calls.size() == 2);
        assertEquals("[start, success]", calls.toString());
        assertEquals(out, done[0]);
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
        assertTrue(progress.size() > 1);
        assertEquals(100, (int) progress.get(progress.size() - 1));

        calls.clear();
        // A separate target file, so the first download's file is left as it was.
        http.download(Server.getApiUrl() + "files/missing.amr", new File(out.getParent(), "m.amr"), listener);
        await(() -> calls.size() == 2);
        assertEquals("[start, failure 404]", calls.toString());
    }

    @Test
    public void clockSyncsWithTheServerAndFallsBackToLocalTime() {
        Clock clock = Router.services().get(Clock.class);
        long hour = 3_600_000L;
        endpoints.setClockSkew(hour);
        long synced = Long.parseLong(clock.getServerTime());
        assertEquals(System.currentTimeMillis() + hour, synced, 5000);
        // peekServerTime must return the hour-ahead value as well.
        assertEquals(System.currentTimeMillis() + hour, Long.parseLong(clock.peekServerTime()), 5000);
        assertEquals(System.currentTimeMillis() + hour, Long.parseLong(clock.getServerTime()), 5000);

        // The timestamp route now answers with the earlier synced value in an envelope; after
        // reset the test expects local time within 5 s, not that hour-ahead value.
        server.route("/api/timestamp/get.htm", call -> ApiServer.Reply.envelope(0, "", String.valueOf(synced)));
        clock.reset();
        assertEquals(System.currentTimeMillis(), Long.parseLong(clock.getServerTime()), 5000);
    }

    @Test
    public void monitorReportsFailedRequestsOnlyOnTheReleaseServer() throws Exception {
        // Under "Custom" nothing is reported.
        assertEquals(404, failing("api/custom-only.htm").code);

        // The release preset ("rc") reports to its ipUrl, which the stored custom url replaces.
        RuntimeEnvironment.getApplication().getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE)
                .edit().putString("server_type", "rc").commit();
        // Re-runs the server start so the stored "rc" type is applied.
        KasUtil.INSTANCE.initServer();
        assertEquals("rc", Server.getType());
        String base = server.baseUrl();
        // Of these three requests only the third must be reported: the first is expected not to
        // be, and the second carries RequestTag.monitor().
        http.request(base, "api/timestamp/get.htm", null, RequestTag.create());
        http.request(base, "api/skipped.htm", null, RequestTag.monitor());
        http.request(base, "api/reported.htm", null, RequestTag.create());
        // Waits until exactly one report is listed.
        await(() -> monitorReports().length() == 1);

        JSONObject report = monitorReports().optJSONObject(0);
        // The report holds the full failed url, its HTTP code 404, type 4 and the loopback address
        // it reached.
        assertEquals(base + "api/reported.htm", report.optString("requestUrl"));
        assertEquals("404", report.optString("httpCode"));
        assertEquals("4", report.optString("type"));
        assertEquals("127.0.0.1", report.optString("targetIp"));
    }

    private JSONArray monitorReports() {
        try {
            // A blocking getString call; any error becomes an AssertionError and fails the test.
            return new JSONObject(http.getString(server.baseUrl() + "api/monitor/list.htm", null))
                    .optJSONObject("data").optJSONArray("items");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dnsResolvesThroughTheSystemLookup() throws Exception {
        Dns dns = Router.services().get(Dns.class);
        // localhost must give at least one address, and every one must be loopback.
        String[] ips = dns.resolve("localhost");
        assertTrue(ips.length > 0);
        for (String ip : ips) {
            assertTrue(ip, InetAddress.getByName(ip).isLoopbackAddress());
        }
        // Empty or null host names give null rather than an exception.
        assertNull(dns.resolve(""));
        assertNull(dns.resolve(null));
    }
}
