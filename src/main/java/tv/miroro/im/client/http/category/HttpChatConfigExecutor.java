/*
 * Reads and updates the user's chat settings. The list call posts without a timestamp and converts
 * the data array with ChatConfigDeserializer. setChatConfig sends one setting as a type and value
 * pair through postWithTimestamp. Each outcome ends in exactly one callback call, either success
 * or an ErrorResponse.
 */
package tv.miroro.im.client.http.category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.config.ChatConfig;
import tv.miroro.im.client.http.Callback;
import tv.miroro.im.client.http.HttpImExecutor;
import tv.miroro.im.client.http.HttpResultListener;
import tv.miroro.im.client.http.Response;
import tv.miroro.im.client.http.SimpleCallback;
import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.json.util.ChatConfigDeserializer;
import tv.miroro.im.client.message.json.util.ResponseDeserializer;

/**
 * 聊天配置HTTP请求
 */
public final class HttpChatConfigExecutor {
    /**
     * 获取聊天配置列表
     *
     * @param callback
     */
    public static void getChatConfigList(final Callback<List<ChatConfig>> callback) {
        // No parameters beyond the common ones are needed to list the settings.
        HttpImExecutor.post("/api/chat/config/list.htm", null, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                Response<SimpleJSONArray> response = ResponseDeserializer.deserializeArray(responseString);
                if (response.isSuccess()) {
                    // Each array entry becomes a ChatConfig before the list goes to the caller.
                    List<ChatConfig> list = ChatConfigDeserializer.deserializeList(response.getData());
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
     * 设置聊天配置
     *
     * @param config
     * @param callback
     */
    public static void setChatConfig(ChatConfig config, final SimpleCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Only the config's type and value are sent, so one call changes one setting.
        params.put("type", config.getType());
        params.put("value", config.getValue());
        HttpImExecutor.postWithTimestamp("/api/chat/config/set-up.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String responseString) {
                Response<SimpleJSONObject> response = ResponseDeserializer.deserializeObject(responseString);
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    // A reply with a non-zero code becomes an error built from the server's code
                    // and message.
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
