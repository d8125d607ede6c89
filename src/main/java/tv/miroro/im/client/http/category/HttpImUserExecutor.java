/*
 * Fetches data about one user by uid. Both calls use plain HttpImExecutor.post with the uid as
 * "uid". getUser turns the data object into an ImUser, while getUserConfig passes the raw data
 * object to the caller. Each outcome ends in exactly one callback call, either success or an
 * ErrorResponse.
 */
package tv.miroro.im.client.http.category;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.Callback;
import tv.miroro.im.client.http.HttpImExecutor;
import tv.miroro.im.client.http.HttpResultListener;
import tv.miroro.im.client.http.Response;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;
import tv.miroro.im.client.message.json.util.ResponseDeserializer;
import tv.miroro.im.client.user.ImUser;

/**
 * 用户信息获取相关的请求组
 */
public class HttpImUserExecutor {
    /**
     * 获取用户信息
     *
     * @param uid
     * @param callback
     */
    public static void getUser(long uid, final Callback<ImUser> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        // This read uses plain post, with no "_t" timestamp.
        HttpImExecutor.post("/api/user/get.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                Response<SimpleJSONObject> response = ResponseDeserializer.deserializeObject(responseString);
                if (response.isSuccess()) {
                    // The data object is converted to an ImUser before the callback receives it.
                    ImUser user = ImUserDeserializer.deserialize(response.getData());
                    callback.onSuccess(user);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onError(new ErrorResponse(errorCode, errorMessage));
            }
        });
    }

    /**
     * 获取用户配置
     *
     * @param uid
     * @param callback
     */
    public static void getUserConfig(long uid, final Callback<SimpleJSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        HttpImExecutor.post("/api/user/get-config.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                Response<SimpleJSONObject> response = ResponseDeserializer.deserializeObject(responseString);
                if (response.isSuccess()) {
                    // The config is handed over as the raw JSON object, so the caller reads its
                    // fields itself.
                    callback.onSuccess(response.getData());
                } else {
                    // A non-zero code becomes an error carrying the server's code and message; a
                    // transport failure is passed on as is.
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onError(new ErrorResponse(errorCode, errorMessage));
            }
        });
    }
}
