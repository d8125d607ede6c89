/*
 * Handles friend requests: the friend list, a paged do-not-disturb list, and adding or removing
 * one user from do-not-disturb. Reads use plain HttpImExecutor.post, and both changes use
 * postWithTimestamp. Each listener maps the outcome to exactly one callback call. A non-zero
 * server code and a transport failure both become onError with an ErrorResponse.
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
import tv.miroro.im.client.message.category.FlowWrapper;
import tv.miroro.im.client.message.json.util.FlowWrapperDeserializer;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;
import tv.miroro.im.client.message.json.util.ResponseDeserializer;
import tv.miroro.im.client.user.ImUser;

/**
 * 好友相关的请求组
 */
public class HttpFriendExecutor {
    /**
     * 获取好友列表
     *
     * @param callback
     */
    public static void getFriendList(final Callback<List<ImUser>> callback) {
        // The friend list takes no parameters beyond the common ones.
        HttpImExecutor.post("/api/friend/get-list.htm", null, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                Response<SimpleJSONArray> response = ResponseDeserializer.deserializeArray(responseString);
                if (response.isSuccess()) {
                    List<ImUser> list = ImUserDeserializer.deserializeList(response.getData());
                    callback.onSuccess(list);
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
     * 获取免打扰列表
     *
     * @param breakpoint
     * @param callback
     */
    public static void getDisturbList(String breakpoint, final Callback<FlowWrapper<ImUser>> callback) {
        // Paging is driven by the caller-supplied breakpoint. The page size is fixed at 20, so a
        // caller asks for more by sending the next breakpoint it was given.
        Map<String, Object> params = new HashMap<>();
        params.put("breakpoint", breakpoint);
        params.put("pageSize", 20);
        HttpImExecutor.post("/api/friend/chat/config/disturb/get-list.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                Response<SimpleJSONObject> response = ResponseDeserializer.deserializeObject(responseString);
                if (response.isSuccess()) {
                    // The data object is first read as a generic flow wrapper, and then its items
                    // are converted to ImUser.
                    FlowWrapper<ImUser> ret = ImUserDeserializer.deserializeFlow(FlowWrapperDeserializer.deserialize(response.getData()));
                    callback.onSuccess(ret);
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
     * 添加免打扰
     *
     * @param uid
     * @param callback
     */
    public static void addDisturb(String uid, final SimpleCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Unlike the blacklist calls, the uid here is a String and is sent under the key "uid".
        params.put("uid", uid);
        // The change is stamped with a server timestamp under "_t" before it is sent.
        HttpImExecutor.postWithTimestamp("/api/friend/chat/config/disturb/add.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                Response<SimpleJSONObject> response = ResponseDeserializer.deserializeObject(responseString);
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    // A reply with a non-zero code is reported as an error built from the server's
                    // code and message.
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
     * 移除免打扰
     *
     * @param uid
     * @param callback
     */
    public static void removeDisturb(String uid, final SimpleCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        // Removal mirrors addition and differs only in the endpoint.
        HttpImExecutor.postWithTimestamp("/api/friend/chat/config/disturb/remove.htm", params, new HttpResultListener() {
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
