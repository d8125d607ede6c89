/*
 * Sends batches of finished modules to /api/feedback and asks /api/get for a module's info,
 * through a bridge or through an OkHttp client. The constructor used fixes the path: the bridge
 * one sets useBridge and leaves client, baseUrl and callback null, while the OkHttp one leaves
 * bridge null. report marks the batch and the shared reporting field and starts the send. Each
 * reply handler then clears the module flags, the wrap and reporting, so the manager can start the
 * next batch; only a reply with code 0 also removes the modules from the cache. OkHttp requests
 * carry the config's global parameters and their own as query parameters, and are signed when a
 * callback is given.
 */
package com.miroro.kasabtest.report;

import android.text.TextUtils;

import com.miroro.kasabtest.bean.KasABTestInfo;
import com.miroro.kasabtest.cache.KasABTestCache;
import com.miroro.kasabtest.common.KasABTestLog;
import com.miroro.kasabtest.module.KasABTestManager;
import com.miroro.kasabtest.module.KasABTestModule;
import com.miroro.kasabtest.module.KasABTestModuleWrap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.FutureTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class KasABTestReport extends KasABTestAbstractReport {

    private final String tag = "KasABTestReport";
    /**
     * Charset passed to URLEncoder in buildRequest.
     */
    private final String charset = "utf-8";

    /**
     * Bridge mode: no client, base URL or signing callback is set, so every request goes through
     * bridge.
     */
    public KasABTestReport(KasABTestHttpBridge bridge) {
        this.useBridge = true;
        this.bridge = bridge;
    }

    /**
     * Also used by KasABTestInfoCallable, which makes its own synchronous call on it.
     */
    OkHttpClient client;

    KasABTestHttpBridge bridge;
    /**
     * Read by KasABTestInfoCallable to choose between bridge and OkHttp.
     */
    boolean useBridge = false;

    private String baseUrl;

    private KasABTestTimestamp timestamp;

    private KasABTestReportCallback callback;

    /**
     * OkHttp mode: baseUrl is placed before each endpoint path, and callback, when not null, signs
     * every request.
     */
    public KasABTestReport(okhttp3.OkHttpClient client, KasABTestReportCallback callback, String baseUrl) {
        this.client = client;
        this.callback = callback;
        this.baseUrl = baseUrl;
        this.timestamp = new KasABTestTimestamp(client);
    }

    @Override
    public void report(KasABTestModuleWrap wrap) {
        // Only one report at a time; reporting and the module flags are set once the wrap holds
        // something to send.
        if (reporting) {
            return;
        }
        // toJson rebuilds the JSON on every call, so the checks here and below each parse all
        // module values again.
        if (wrap == null || wrap.size() == 0 || TextUtils.isEmpty(wrap.toJson())) {
            return;
        }
        reporting = true;
        for (KasABTestModule module : wrap.getModules()) {
            module.setReporting(true);
        }

        // The batch holds modules but none gave a value, as when each had no units and no click.
        // It is treated as done: the modules leave the cache and the wrap is emptied, with no
        // request sent.
        if (TextUtils.equals(wrap.toJson(), "[]") || TextUtils.equals(wrap.toJson(), "[,]") || TextUtils.isEmpty(wrap.toJson())) {
            wrap.reportSuccess();
            wrap.clear();
            reporting = false;
            return;
        }

        if (useBridge) {
            // The bridge call carries gmodule, gversion and routes as alternating names and
            // values.
            bridge.getAsync("/api/feedback", new KasABTestHttpHandler() {
                @Override
                public Object handle(String result) {
                    // A reply that parses with a non-zero code, or that fails to parse, still ends
                    // the report, and the modules stay in the cache.
                    if (result != null && result.length() != 0 && !result.equals("null")) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            if (code == 0) {
                                KasABTestLog.debug("gmodule = " + wrap.getModuleName() + "; routes = " + wrap.toJson());
                                wrap.reportSuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        for (KasABTestModule module : wrap.getModules()) {
                            module.setReporting(false);
                        }
                        wrap.clear();
                        reporting = false;
                    } else {
                        // An empty body, a null one or the text "null" ends the report the same
                        // way, leaving the modules in the cache.
                        for (KasABTestModule module : wrap.getModules()) {
                            module.setReporting(false);
                        }
                        wrap.clear();
                        reporting = false;
                    }
                    return null;
                }
            }, "gmodule", wrap.getModuleName(), "gversion", wrap.getVersion(), "routes", wrap.toJson());
        } else {
            client.newCall(buildFeedbackRequest(wrap)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    for (KasABTestModule module : wrap.getModules()) {
                        module.setReporting(false);
                    }
                    wrap.clear();
                    reporting = false;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is parsed whatever the HTTP status. The finally block ends the
                        // report even when reading the body throws IOException.
                        JSONObject object = new JSONObject(response.body().string());
                        int code = object.optInt("code");
                        if (code == 0) {
                            wrap.reportSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        for (KasABTestModule module : wrap.getModules()) {
                            module.setReporting(false);
                        }
                        wrap.clear();
                        reporting = false;
                    }
                }

            });
        }
    }

    /**
     * Fetches a module's info (/api/get); the reply is stored in the cache. Through the bridge a
     * KasABTestInfoHandler reads the reply and hands the info (or, on failure, the module with
     * version "-1", which leaves it as it is) to the bridge's caller; otherwise a
     * KasABTestInfoCallable runs on its own thread.
     */
    public void fetchInfo(String moduleName, boolean isNew, KasABTestCache cache) {
        if (useBridge) {
            KasABTestInfoHandler handler = new KasABTestInfoHandler();
            handler.moduleName = moduleName;
            handler.cache = cache;
            handler.defaultInfo = new KasABTestInfo(moduleName, "-1", "");
            bridge.getAsync("/api/get", handler, "gmodule", moduleName, "isNew", isNew ? "1" : "0");
        } else {
            KasABTestInfoCallable callable = new KasABTestInfoCallable();
            callable.report = this;
            callable.moduleName = moduleName;
            callable.isNew = isNew;
            callable.cache = cache;
            // The FutureTask is not kept, so its result is dropped; the lasting effect is the
            // callable's cache write.
            new Thread(new FutureTask<Object>(callable)).start();
        }
    }

    /**
     * POST with an empty form body; gmodule, gversion and routes travel as URL query parameters.
     */
    private Request buildFeedbackRequest(KasABTestModuleWrap wrap) {
        String url = baseUrl + "/api/feedback";
        HashMap<String, String> params = new HashMap<>();
        params.put("gmodule", wrap.getModuleName());
        params.put("gversion", wrap.getVersion());
        params.put("routes", wrap.toJson());
        KasABTestLog.debug("gmodule = " + wrap.getModuleName() + "; routes = " + wrap.toJson());
        return buildRequest(url, params, true);
    }

    /**
     * gmodule and isNew ("1" or "0") go as query parameters; KasABTestInfoCallable runs this
     * request synchronously.
     */
    final Request buildGetRequest(String moduleName, boolean isNew) {
        String url = baseUrl + "/api/get";
        HashMap<String, String> params = new HashMap<>();
        params.put("gmodule", moduleName);
        params.put("isNew", isNew ? "1" : "0");
        return buildRequest(url, params, false);
    }

    /**
     * Global parameters are added before the request's own ones, and empty or null values are
     * skipped. A name found in both maps is added twice. Names and values are encoded with
     * URLEncoder, so spaces become +, and are added as already encoded.
     */
    private Request buildRequest(String url, HashMap<String, String> params, boolean post) {
        Request.Builder builder = new Request.Builder()
                .header("User-Agent", "Android StreamApp")
                .url(url);
        if (post) {
            builder.post(new FormBody.Builder().build());
        }
        Request request = builder.build();
        HashMap<String, String> globalParams = KasABTestManager.getInstance().getConfig().getParams();
        HttpUrl httpUrl = request.url();
        HttpUrl.Builder hb = httpUrl.newBuilder();
        String value;
        try {
            for (String key : globalParams.keySet()) {
                value = globalParams.get(key);
                if (!TextUtils.isEmpty(value)) {
                    hb.addEncodedQueryParameter(URLEncoder.encode(key, charset), URLEncoder.encode(value, charset));
                }
            }
            for (String key : params.keySet()) {
                value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    hb.addEncodedQueryParameter(URLEncoder.encode(key, charset), URLEncoder.encode(value, charset));
                }
            }
        } catch (UnsupportedEncodingException e) {
        }

        httpUrl = hb.build();
        // The signature is computed over the finished URL and appended last as _wsign, so it is
        // not part of the content it signs.
        if (callback != null) {
            httpUrl = httpUrl.newBuilder().addQueryParameter("_wsign", callback.sign(buildSignContent(httpUrl))).build();
        }
        request = request.newBuilder().url(httpUrl).build();
        return request;
    }

    /**
     * Joins the query as "&name=value" pairs, with names sorted in natural String order. Example:
     * gmodule=home and isNew=0 give "&gmodule=home&isNew=0". queryParameter returns the decoded
     * value, and only the first one for a repeated name.
     */
    private String buildSignContent(HttpUrl httpUrl) {
        Set queryParameterNames = httpUrl.queryParameterNames();
        if (queryParameterNames != null) {
            ArrayList stringList = new ArrayList(queryParameterNames);
            Collections.sort(stringList, null);
            StringBuilder sb = new StringBuilder();
            String[] keyval = new String[(stringList.size() * 2)];
            for (int i = 0; i < stringList.size(); i++) {
                String name = (String) stringList.get(i);
                if (!TextUtils.isEmpty(name)) {
                    String val = httpUrl.queryParameter(name);
                    keyval[i * 2] = name;
                    keyval[(i * 2) + 1] = val;
                    if (!TextUtils.isEmpty(name)) {
                        sb.append("&");
                        sb.append(name);
                        sb.append("=");
                        sb.append(val);
                    }
                }
            }
            return sb.toString();
        }
        return "";
    }
}
