/*
 * Turns the raw HTTP reply of one request into a SimpleCallback result. A success code gives
 * onSuccess without any payload; a failing code or a transport failure gives onError with an
 * ErrorResponse. The class is package-private and final, and the callback is its only state.
 */
package tv.miroro.im.client.http.category;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.HttpResultListener;
import tv.miroro.im.client.http.Response;
import tv.miroro.im.client.http.SimpleCallback;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.json.util.ResponseDeserializer;

final class HttpUserRelationAuditResultListener
    implements HttpResultListener
{
    /**
     * Must be set before use; neither method checks for null.
     */
    SimpleCallback callback;

    @Override
    public void onSuccess(String responseString)
    {
        // Only the code decides success; the data is discarded.
        Response<SimpleJSONObject> response = ResponseDeserializer.deserializeObject(responseString);
        if (response.isSuccess())
        {
            callback.onSuccess();
        } else
        {
            // The code and message of the server reply are passed on as they are, so callers can
            // tell a server refusal apart from a transport failure.
            callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage)
    {
        // A transport error is passed on with its code and message.
        callback.onError(new ErrorResponse(errorCode, errorMessage));
    }

}
