/*
 * Parses an HTTP response body into a Response whose code, message and data come from the
 * top-level JSON object. Both public methods share parse, which sets code and message, and then
 * read data as an object or as an array. When parsing fails, data is left at the Response default.
 */
package tv.miroro.im.client.message.json.util;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.Response;
import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;

/**
 * IM HTTP 响应 {"code":0,"message":"","data":...} 的解析；无法解析时返回系统错误码
 */
public final class ResponseDeserializer {

    public static Response<SimpleJSONObject> deserializeObject(String responseString) {
        Response<SimpleJSONObject> response = new Response<>();
        SimpleJSONObject json = parse(responseString, response);
        if (json != null) {
            response.setData(json.optJSONObject("data"));
        }
        return response;
    }

    public static Response<SimpleJSONArray> deserializeArray(String responseString) {
        Response<SimpleJSONArray> response = new Response<>();
        SimpleJSONObject json = parse(responseString, response);
        if (json != null) {
            response.setData(json.optJSONArray("data"));
        }
        return response;
    }

    /**
     * Fills code and message; returns null (with the system error code) for text that is not a
     * JSON object.
     */
    private static SimpleJSONObject parse(String responseString, Response<?> response) {
        try {
            // A null body is parsed as an empty string rather than passed on as null, and any
            // exception from parsing is caught below.
            SimpleJSONObject json = new SimpleJSONObject(responseString == null ? "" : responseString.trim());
            // A body without a code key is also given the system error code, though its data is
            // still read.
            response.setCode(json.optInt("code", ErrorResponse.SYSTEM_ERROR_CODE));
            response.setMessage(json.optString("message", ""));
            return json;
        } catch (Exception e) {
            response.setCode(ErrorResponse.SYSTEM_ERROR_CODE);
            response.setMessage(ErrorResponse.SYSTEM_ERROR_MESSAGE);
            return null;
        }
    }
}
