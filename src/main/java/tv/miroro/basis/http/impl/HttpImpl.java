/*
 * Carries out the app's HTTP work on the OkHttp client it inherits from HttpExecutor. Every
 * request call, sync or async, ends in execute, which builds the url, sends the call, fills a Resp
 * and reports it. async wraps execute in a background task and routes onStart and the result to a
 * thread. download and writeBody stream a file to disk with progress, and every listener call goes
 * through onMain. init must run before any request, because it sets up the client with the Dns
 * lookup and with the interceptor that fills the TargetIp tag that execute reads back.
 */
package tv.miroro.basis.http.impl;

import android.app.Application;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.HttpExecutor;
import tv.miroro.basis.http.HttpMonitor;
import tv.miroro.basis.http.listener.DownloadListener;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Clock;
import tv.miroro.basis.router.facade.component.Dns;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor;
import tv.miroro.internal.core.utils.IOUtils;

/**
 * Http on OkHttp: host names go through the Router's Dns component, "_t" comes from its Clock
 * component, and every finished request is handed to its HttpMonitor. The url of a request is
 * urlBase + PATH; GET sends the parameters in the query, POST as a form (null values are left
 * out). Async requests run on a background thread; their callbacks run on the tag's
 * callbackThread (the main thread unless the tag asks for IO). A 2xx answer gives onSuccess,
 * any other answer or an error gives onFailure with the http code (-1 without an answer).
 */
public class HttpImpl extends HttpExecutor implements Http {

    private static final String TAG = "HttpImpl";

    /**
     * Builds this executor's client with the timeouts (and the debug logger), the Router's Dns,
     * and a network interceptor that notes the address each request was sent to.
     */
    @Override
    public void init(Application application) {
        // rebuildClient comes first because newBuilder below starts from the client it leaves in
        // the field and keeps that configuration, only adding the Dns and the interceptor.
        rebuildClient();
        client = client.newBuilder()
                .dns(new RouterDns())
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Only requests built by execute carry a TargetIp tag; others, such as
                        // download's, pass through untouched.
                        TargetIp target = chain.request().tag(TargetIp.class);
                        // The null checks let requests without a tag or without a connection pass
                        // without failing here.
                        if (target != null && chain.connection() != null) {
                            // Records the address of the socket the request went out on, which is
                            // the resolved IP and not the host name.
                            target.ip = chain.connection().route().socketAddress().getAddress().getHostAddress();
                        }
                        // The request is passed on unchanged, so the interceptor only observes.
                        return chain.proceed(chain.request());
                    }
                })
                .build();
    }

    @Override
    public String getString(String url, Map<String, Object> params) {
        // A fresh default tag means main-thread type defaults and TYPE_NORMAL for the monitor
        // report.
        return getStringWithTag(url, params, RequestTag.create());
    }

    @Override
    public String getStringWithTag(String url, Map<String, Object> params, RequestTag requestTag) {
        // Any failure (bad url, network error) is logged and turned into null. A non-2xx answer is
        // not an error here: its body is returned like any other.
        try {
            // The whole url is the base and the path is empty, since execute joins base and path
            // by plain concatenation.
            return request(url, "", params, requestTag).body;
        } catch (Exception e) {
            Router.logger().error(TAG, "getString failed: " + url, e);
            return null;
        }
    }

    @Override
    public Resp request(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag) throws Exception {
        // false selects GET, so the parameters go into the query string.
        return execute(false, urlBase, PATH, parameterPairs, requestTag);
    }

    @Override
    public void requestAsync(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag, Callback<Resp> callback) {
        // Neither POST nor timestamp: a GET whose params are sent unchanged.
        async(false, false, urlBase, PATH, parameterPairs, requestTag, callback);
    }

    @Override
    public Resp post(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag) throws Exception {
        return execute(true, urlBase, PATH, parameterPairs, requestTag);
    }

    @Override
    public void postAsync(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag, Callback<Resp> callback) {
        async(true, false, urlBase, PATH, parameterPairs, requestTag, callback);
    }

    @Override
    public void postWithTimestamp(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag, Callback<Resp> callback) {
        // The only entry point that adds the _t parameter.
        async(true, true, urlBase, PATH, parameterPairs, requestTag, callback);
    }

    @Override
    public String buildUrl(String url, Map<String, Object> params) {
        // A null or unparsable url gives null instead of throwing. For example, "not a url" has no
        // scheme, so HttpUrl.parse returns null.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        // Parameters with a null key or value are skipped, as on execute's GET path.
        return withQuery(httpUrl, params).toString();
    }

    @Override
    public void download(final String url, final File outFile, final DownloadListener listener) {
        // onStart is posted before the background task is queued; the download does not wait for
        // it to run.
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        DefaultTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A plain request: it has no TargetIp tag and gets no monitor report, unlike
                    // those from execute.
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();
                    try {
                        // A non-2xx answer writes nothing to outFile and reports the http code.
                        // For example, 404 gives onFailure(404, "HTTP 404", null).
                        if (!response.isSuccessful()) {
                            failDownload(listener, response.code(), "HTTP " + response.code(), null);
                            return;
                        }
                        writeBody(response.body(), outFile, listener);
                    } finally {
                        // Closing in finally frees the connection both on the failure return and
                        // after writing.
                        response.close();
                    }
                } catch (Exception e) {
                    // Any error, including a bad url or a write failure in writeBody, deletes the
                    // file so that no partial download remains. The result of delete is ignored.
                    outFile.delete();
                    failDownload(listener, -1, e.getMessage(), e);
                    // Returning here keeps onSuccess from being posted after a failure. The
                    // non-2xx path returns from inside the inner try and so also skips it.
                    return;
                }
                // Reached only when the whole body was written.
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(outFile);
                    }
                });
            }
        });
    }

    /**
     * Streams the body to outFile in 8 KB chunks and posts progress only when the whole percent
     * changes. The caller owns the response and closes it; this method closes only the two
     * streams.
     */
    private void writeBody(ResponseBody body, File outFile, final DownloadListener listener) throws IOException {
        File dir = outFile.getParentFile();
        // Creates missing parent directories. The result of mkdirs is not checked, so a failure
        // shows up as the FileOutputStream exception.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // contentLength is -1 when the length is unknown, and then no progress is reported at all.
        long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(outFile);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            // Starts at -1 so that the first chunk always reports, even when it rounds down to 0.
            int reported = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // done * 100 is computed in long, so large files do not overflow. For example,
                    // 4096 of 8192 bytes gives 50.
                    final int percent = (int) (done * 100 / total);
                    // Chunks within the same percent are reported once, so there are at most 101
                    // posts (0 to 100) however many chunks arrive.
                    if (percent != reported) {
                        reported = percent;
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                }
            }
        } finally {
            // Both streams are closed even when a read or write fails; the exception still goes up
            // to download, which deletes the file.
            IOUtils.closeQuietly(in, out);
        }
    }

    /**
     * Posts the failure to the main thread, so every download listener call runs there.
     */
    private void failDownload(final DownloadListener listener, final int code, final String msg, final Throwable t) {
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, msg, t);
            }
        });
    }

    /**
     * Runs execute on the task executor and delivers onStart and the result on the tag's thread.
     * With EventThread.IO both run on the worker; otherwise both are posted to the main thread. A
     * null callback still sends the request and its monitor report, but nothing is heard.
     */
    private void async(final boolean post, final boolean withTimestamp, final String urlBase, final String path,
                       final Map<String, Object> params, RequestTag requestTag, final Callback<Resp> callback) {
        // A null tag becomes a default one, so the callback goes to the main thread.
        final RequestTag tag = requestTag == null ? RequestTag.create() : requestTag;
        final boolean onIo = tag.callbackThread == EventThread.IO;
        // For the main thread, onStart is posted now, before the request is queued.
        if (callback != null && !onIo) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        DefaultTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // For IO, onStart runs on the worker just before the request, on the same thread
                // as the result.
                if (callback != null && onIo) {
                    callback.onStart();
                }
                Map<String, Object> sent = params;
                if (withTimestamp) {
                    // The caller's map is copied before _t is added, so it is never changed. A
                    // null map becomes one holding only _t.
                    sent = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
                    // The time is taken when the worker runs, not when postWithTimestamp was
                    // called.
                    sent.put("_t", serverTime());
                }
                Runnable result;
                try {
                    // execute throws on any error after reporting it, so only calls that got an
                    // answer reach the branch below.
                    final Resp resp = execute(post, urlBase, path, sent, tag);
                    result = new Runnable() {
                        @Override
                        public void run() {
                            // Only 2xx counts as success. For example, 500 gives onFailure(500,
                            // "HTTP 500", null), even though resp still holds the body.
                            if (resp.httpCode >= 200 && resp.httpCode < 300) {
                                callback.onSuccess(resp);
                            } else {
                                callback.onFailure(resp.httpCode, "HTTP " + resp.httpCode, null);
                            }
                        }
                    };
                } catch (final Exception e) {
                    result = new Runnable() {
                        @Override
                        public void run() {
                            // -1 marks a failure with no http answer.
                            callback.onFailure(-1, e.getMessage(), e);
                        }
                    };
                }
                // The result Runnable is built even without a callback but is run only when one
                // exists, so it never touches a null callback.
                if (callback == null) {
                    return;
                }
                if (onIo) {
                    result.run();
                } else {
                    onMain(result);
                }
            }
        });
    }

    /**
     * Sends one request and hands its result to the HttpMonitor; an error is thrown after that.
     */
    private Resp execute(boolean post, String urlBase, String path, Map<String, Object> params, RequestTag requestTag) throws Exception {
        Resp resp = new Resp();
        // Null base and path become "". The two are joined with no separator added, so the base
        // needs its trailing slash.
        resp.url = urlBase == null ? "" : urlBase;
        resp.path = path == null ? "" : path;
        // startTime and endTime span the whole call, including reading the body and parsing the
        // JSON, and both are set even on failure.
        resp.startTime = System.currentTimeMillis();
        try {
            HttpUrl httpUrl = HttpUrl.parse(resp.url + resp.path);
            // A null from parse becomes an IOException, so it takes the same error path as a
            // network failure.
            if (httpUrl == null) {
                throw new IOException("bad url: " + resp.url + resp.path);
            }
            // The tag object travels with the request; the network interceptor set in init writes
            // the address into it.
            TargetIp target = new TargetIp();
            Request.Builder builder = new Request.Builder().tag(TargetIp.class, target);
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // Entries with a null key are also left out. Other values go through
                        // String.valueOf, so 3 becomes "3".
                        if (entry.getKey() != null && entry.getValue() != null) {
                            form.add(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                }
                // A null or empty map still sends a POST, with an empty form.
                builder.url(httpUrl).post(form.build());
            } else {
                builder.url(withQuery(httpUrl, params));
            }
            Response response = client.newCall(builder.build()).execute();
            try {
                resp.httpCode = response.code();
                // The body is read into a string while the response is open; reading consumes the
                // stream, so it happens only here.
                resp.body = response.body() == null ? null : response.body().string();
            } finally {
                response.close();
            }
            // Read after the call; it is still null if no connection reached the interceptor.
            resp.ip = target.ip;
            // A JSON array or invalid JSON leaves jsonBody null without failing the call.
            resp.jsonBody = toJson(resp.body);
        } catch (Exception e) {
            // The error is held, not thrown, so the monitor also gets failed calls, with whatever
            // fields were filled before the failure.
            resp.error = e;
        }
        resp.endTime = System.currentTimeMillis();
        // The monitor is looked up on each call, so one registered after init is still used;
        // without one, nothing is reported.
        HttpMonitor monitor = Router.services().get(HttpMonitor.class);
        if (monitor != null) {
            // A null tag is replaced by a default one, so the monitor never gets null.
            monitor.report(resp, requestTag == null ? RequestTag.create() : requestTag);
        }
        // Every caught error is an Exception, so this rethrows the original one after the report.
        if (resp.error instanceof Exception) {
            throw (Exception) resp.error;
        }
        return resp;
    }

    private static HttpUrl withQuery(HttpUrl url, Map<String, Object> params) {
        // No params leaves the url as it is, including any query it already has.
        if (params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                // addQueryParameter encodes the value and appends it, keeping the existing query;
                // a key already in the url then appears twice.
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    private static JSONObject toJson(String body) {
        // Only a body that starts with { after trimming is parsed, and a parse error gives null
        // instead of failing the request.
        if (body == null || !body.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String serverTime() {
        Clock clock = Router.services().get(Clock.class);
        // Prefers the Clock component's server time; without one, it uses the device time in
        // milliseconds as a decimal string.
        return clock != null ? clock.getServerTime() : String.valueOf(System.currentTimeMillis());
    }

    private static void onMain(Runnable task) {
        // All main-thread delivery in this class goes through this one call.
        RxExecutor.post(null, EventThread.MAIN_THREAD, task);
    }

    /**
     * The address a request went to, filled in by the network interceptor.
     */
    private static class TargetIp {
        /**
         * Written by the interceptor during the call and read in execute after the call returns.
         */
        volatile String ip;
    }

    /**
     * OkHttp's host lookup through the Router's Dns component (the system lookup without one).
     */
    private static class RouterDns implements okhttp3.Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            // Looked up on each resolution, so the Dns component may be registered or replaced at
            // any time.
            Dns dns = Router.services().get(Dns.class);
            if (dns == null) {
                return okhttp3.Dns.SYSTEM.lookup(hostname);
            }
            // Empty entries are skipped. InetAddress.getByName parses a literal IP without a
            // further lookup.
            String[] ips = dns.resolve(hostname);
            List<InetAddress> addresses = new ArrayList<>();
            if (ips != null) {
                for (String ip : ips) {
                    if (!TextUtils.isEmpty(ip)) {
                        addresses.add(InetAddress.getByName(ip));
                    }
                }
            }
            // No usable address (a null, empty or all-blank array) fails the lookup rather than
            // falling back to the system resolver.
            if (addresses.isEmpty()) {
                throw new UnknownHostException(hostname);
            }
            return addresses;
        }
    }
}
