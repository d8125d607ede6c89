/*
 * Sits between the Http async calls and app code. The final onSuccess and onFailure from Callback
 * parse or forward the answer and then always call onFinish, while onStart stays open to override.
 * Overriding any layer replaces the layers below it for that call.
 */
package tv.miroro.basis.http.listener;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.router.facade.listener.Callback;

/**
 * Turns an Http answer into its JSON: onSuccess gets the body and the body parsed as a JSON
 * object; a failed request or a body that is no JSON object gives onFailure(code, message, body);
 * onFinish comes last either way.
 * <p>
 * Subclasses override one of three method sets: onStart/onSuccess/onFailure,
 * callStart/callSuccess/callFailure (or callFail), or onCallStart/onCallSuccess/onCallFailure.
 * Each set passes on to the next unless it is overridden, so each call reaches one of them.
 */
public abstract class JsonCallbackWrapper implements Callback<Http.Resp> {

    @Override
    public void onStart() {
        callStart();
    }

    @Override
    public final void onSuccess(Http.Resp resp) {
        // Reuses the JSON that HttpImpl already parsed and parses the body itself only when
        // jsonBody is null.
        JSONObject json = resp.jsonBody;
        if (json == null && resp.body != null) {
            try {
                json = new JSONObject(resp.body);
            } catch (JSONException e) {
                json = null;
            }
        }
        if (json != null) {
            onSuccess(resp.body, json);
        } else {
            // A 2xx answer whose body is not a JSON object, such as an array or HTML, becomes a
            // failure with the http code and the raw body as extra.
            onFailure(resp.httpCode, "not a JSON object", resp.body);
        }
        // onFinish runs after either branch, on the thread the callback was delivered on.
        onFinish();
    }

    @Override
    public final void onFailure(int code, String msg, Throwable t) {
        // The cast picks the String overload. Transport and non-2xx failures carry no body, so
        // extra is null and the Throwable is dropped.
        onFailure(code, msg, (String) null);
        onFinish();
    }

    public void onSuccess(String response, JSONObject json) {
        callSuccess(response, json);
    }

    /**
     * extra is the raw body when the answer was not JSON, and null on any other failure.
     */
    public void onFailure(int code, String message, String extra) {
        callFailure(code, message, extra);
    }

    /**
     * Called last for every success or failure; it does nothing by default.
     */
    public void onFinish() {
    }

    public void callStart() {
        onCallStart();
    }

    public void callSuccess(String response, JSONObject json) {
        onCallSuccess(response, json);
    }

    public void callFailure(int code, String message, String extra) {
        // callFailure goes through callFail before reaching onCallFailure, so overriding any of
        // the three catches the failures.
        callFail(code, message, extra);
    }

    public void callFail(int code, String message, String extra) {
        onCallFailure(code, message, extra);
    }

    public void onCallStart() {
    }

    public void onCallSuccess(String response, JSONObject json) {
    }

    public void onCallFailure(int code, String message, String extra) {
    }
}
