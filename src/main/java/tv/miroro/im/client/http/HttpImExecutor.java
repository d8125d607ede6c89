/*
 * Sends every IM request through the HttpExecutor held by ImClientConfig, to a base URL built once
 * from ImClientConfig.getToken(). Each call copies the caller's parameters, adds client identity
 * fields from the ClientInfo fetcher, and posts to the base URL plus the given path.
 * postWithTimestamp first asks the server for a timestamp through post, stores it as "_t", and
 * then sends the real request; the caller's listener only hears the outcome of that second
 * request.
 */
package tv.miroro.im.client.http;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.client.config.ImClientConfig;

/**
 * Http消息使用的请求器
 */
public final class HttpImExecutor {
    /**
     * Set once, when the class loads, so the configured token value must already be in place
     * before any method here is first called.
     */
    private static String baseUrl;

    static {
        // An empty value falls back to the built-in default host.
        if (ImClientConfig.getToken().isEmpty()) {
            baseUrl = "https://imapi.liveapp.example";
        } else {
            boolean isDomain = ImClientConfig.getToken().contains("liveapp");
            String pre = (ImClientConfig.getToken().contains("http") ?
                    ImClientConfig.getToken() : ("https://" + ImClientConfig.getToken()));
            if (pre.endsWith("/")) {
                pre = pre.substring(0, pre.length() - 1);
            }
            baseUrl = isDomain ? pre : (pre + ":8834/im-server");
        }
    }

    /**
     * 发送请求
     *
     * @param path
     * @param params
     * @param httpResultListener
     */
    public static void post(String path, Map<String, Object> params, HttpResultListener httpResultListener) {
        // A null map is replaced by an empty one, so the common parameters can still be added.
        if (null == params) {
            params = new HashMap<>();
        }
        Map<String, Object> commonParams = withCommonParams(params);
        ImClientConfig.getHttpExecutor().post(baseUrl + path, commonParams, httpResultListener);
    }

    /**
     * 带时间戳的发送请求
     *
     * @param path
     * @param params
     * @param httpResultListener
     */
    public static void postWithTimestamp(String path, Map<String, Object> params, final HttpResultListener httpResultListener) {
        if (null == params) {
            params = new HashMap<>();
        }
        // Common parameters are read now, before the timestamp round trip, so the client info
        // reflects the moment of the call.
        final Map<String, Object> commonParams = withCommonParams(params);
        // The timestamp lookup itself goes through plain post without "_t". Its listener sends the
        // real request on either outcome.
        post("/api/timestamp/get.htm", null, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                long timestamp;
                try {
                    // The whole body must parse as a long. A JSON object or any padded text fails
                    // here, and the local clock is used instead.
                    timestamp = Long.parseLong(responseString);
                } catch (NumberFormatException e) {
                    timestamp = System.currentTimeMillis();
                }
                commonParams.put("_t", timestamp);
                ImClientConfig.getHttpExecutor().postWithTimestamp(baseUrl + path, commonParams, httpResultListener);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failed lookup still sends the request, stamped with the local clock instead.
                commonParams.put("_t", System.currentTimeMillis());
                ImClientConfig.getHttpExecutor().postWithTimestamp(baseUrl + path, commonParams, httpResultListener);
            }
        });
    }

    /**
     * 加上通用参数
     *
     * @param params
     * @return
     */
    private static Map<String, Object> withCommonParams(Map<String, Object> params) {
        ClientInfo clientInfo = ImClientConfig.getClientInfoFetcher().get();
        // The caller's map is copied, so the identity keys are never written into it. Those keys
        // replace any caller key with the same name.
        Map<String, Object> ret = new HashMap<>(params);
        ret.put("token", clientInfo.getToken());
        ret.put("appKey", clientInfo.getAppKey());
        ret.put("appSource", clientInfo.getAppSource());
        ret.put("appVersion", clientInfo.getAppVersion());
        ret.put("identify", clientInfo.getIdentify());
        return ret;
    }
}
