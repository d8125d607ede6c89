/*
 * Manages the chat blacklist: it lists blocked users, and it adds or removes one user by uid. The
 * list call uses plain HttpImExecutor.post, and the two changes use postWithTimestamp. Every
 * listener turns the outcome into exactly one callback call. A non-zero server code and a
 * transport failure both arrive as onError with an ErrorResponse.
 */
package tv.miroro.im.client.http.category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.Callback;
import tv.miroro.im.client.http.HttpImExecutor;
import tv.miroro.im.client.http.HttpResultListener;
import tv.miroro.im.client.http.Response;
import tv.miroro.im.client.http.SimpleCallback;
import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;
import tv.miroro.im.client.message.json.util.ResponseDeserializer;
import tv.miroro.im.client.user.ImUser;

/**
 * 聊天黑名单请求组
 */
public class HttpChatBlacklistExecutor {
    /**
     * 获取黑名单用户列表
     *
     * @param callback
     */
    public static void getBlacklist(final Callback<List<ImUser>> callback) {
        // The list request sends no extra parameters, only the common ones HttpImExecutor adds.
        HttpImExecutor.post("/api/chat/blacklist/list.htm", null, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                Response<SimpleJSONArray> response = ResponseDeserializer.deserializeArray(responseString);
                // A reply that arrives but carries a non-zero code is reported through onError
                // with the server's code and message, not as success.
                if (response.isSuccess()) {
                    List<ImUser> list = ImUserDeserializer.deserializeList(response.getData());
                    // The data array is turned into ImUser objects before it is handed to the
                    // caller.
                    callback.onSuccess(list);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A transport-level failure passes its code and message through unchanged.
                callback.onError(new ErrorResponse(errorCode, errorMessage));
            }
        });
    }

    /**
     * 添加聊天黑名单用户
     *
     * @param uid
     * @param callback
     */
    public static void addToBlacklist(long uid, final SimpleCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The target user travels as "blackUid"; adding and removing use the same key.
        params.put("blackUid", uid);
        // The change is sent with a server timestamp under "_t", fetched first by
        // postWithTimestamp.
        HttpImExecutor.postWithTimestamp("/api/chat/blacklist/add.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                Response<SimpleJSONObject> response = ResponseDeserializer.deserializeObject(responseString);
                if (response.isSuccess()) {
                    callback.onSuccess();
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
     * 移除聊天黑名单用户
     *
     * @param uid
     * @param callback
     */
    public static void removeFromBlacklist(long uid, final SimpleCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("blackUid", uid);
        // Removal mirrors addition and differs only in the endpoint.
        HttpImExecutor.postWithTimestamp("/api/chat/blacklist/remove.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                Response<SimpleJSONObject> response = ResponseDeserializer.deserializeObject(responseString);
                if (response.isSuccess()) {
                    callback.onSuccess();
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
}
