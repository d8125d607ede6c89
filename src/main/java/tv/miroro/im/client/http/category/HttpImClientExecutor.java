/*
 * Tells the IM server that this client has gone offline, and ignores the result either way.
 */
package tv.miroro.im.client.http.category;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.http.HttpImExecutor;
import tv.miroro.im.client.http.HttpResultListener;

public class HttpImClientExecutor {
    /**
     * 告知IM后台当前客户端已离线
     */
    public static void setOffline() {
        Map<String, Object> params = new HashMap<>();
        String imClientId = ImClientExecutor.getImClientId();
        // With no client id there is nothing to report, so no request is made.
        if (imClientId.isEmpty()) {
            return;
        }
        params.put("imClientId", imClientId);
        // Both listener methods are empty, so the outcome is never reported back.
        HttpImExecutor.postWithTimestamp("/api/im/client/active/offline.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }
}
