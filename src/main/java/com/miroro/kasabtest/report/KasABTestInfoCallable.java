/*
 * Fetches one module's info from /api/get, on whatever thread runs the callable, using either
 * OkHttp or the report's bridge. A reply with code 0 becomes a new KasABTestInfo, which is saved
 * to the cache and returned. Any other outcome writes its code and message into the shared
 * KasABTestInfo.DEFAULT and returns that instance.
 */
package com.miroro.kasabtest.report;

import android.text.TextUtils;

import com.miroro.kasabtest.bean.KasABTestInfo;
import com.miroro.kasabtest.cache.KasABTestCache;

import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

class KasABTestInfoCallable implements Callable {
    KasABTestReport report;
    String moduleName;
    boolean isNew;
    KasABTestCache cache;

    @Override
    public Object call() throws Exception {
        return fetchInfo();
    }

    public KasABTestInfo fetchInfo() throws Exception {
        String result;
        // An unsuccessful HTTP status leaves result null. The JSONObject constructor then throws,
        // and the catch below returns DEFAULT with code -1.
        if (!report.useBridge) {
            Request request = report.buildGetRequest(moduleName, isNew);
            Response response = report.client.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                result = null;
            }
        } else {
            // Same query as the OkHttp request: gmodule, then isNew sent as "1" or "0".
            result = report.bridge.get("/api/get", "gmodule", moduleName, "isNew", isNew ? "1" : "0");
            if (TextUtils.isEmpty(result)) {
                KasABTestInfo.DEFAULT.code = -1;
                return KasABTestInfo.DEFAULT;
            }
        }

        KasABTestInfo info = null;
        try {
            JSONObject jo = new JSONObject(result);
            int code = jo.getInt("code");
            if (code == 0) {
                // optJSONObject returns null when data is missing; data.getString then throws, and
                // the catch returns DEFAULT with code -1.
                JSONObject data = jo.optJSONObject("data");
                info = new KasABTestInfo();
                info.context = data.getString("context");
                info.module = data.getString("gmodule");
                info.version = data.getString("gversion");
                cache.saveInfo(info);
                return info;
            } else {
                KasABTestInfo.DEFAULT.code = code;
                KasABTestInfo.DEFAULT.message = "";
                return KasABTestInfo.DEFAULT;
            }

        } catch (Exception e) {
            KasABTestInfo.DEFAULT.code = -1;
            KasABTestInfo.DEFAULT.message = e.toString();
            return KasABTestInfo.DEFAULT;
        }
    }
}
