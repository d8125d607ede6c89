/*
 * Adapts the application's Http component to the HTTP interface that the IM client library calls.
 * Each method looks up Http through the router at call time and sends the parameters as a POST
 * with an empty second argument and a new request tag. The result is forwarded to the given
 * listener. Only the raw response text reaches onSuccess, and on failure the code string is
 * dropped, so only the status and message are passed on. When no Http component is registered, the
 * call returns without sending anything and the listener is never notified.
 */
package tv.miroro.athena.toolkit;

import android.support.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.listener.JsonCallbackWrapper;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.im.client.http.HttpExecutor;
import tv.miroro.im.client.http.HttpResultListener;

public class ImHttp implements HttpExecutor {
    @Override
    public void post(String url, Map<String, Object> params, HttpResultListener listener) {
        Http http = Router.components().get(Http.class);
        if (http != null) {
            http.post(url, "", params, RequestTag.create(), new JsonCallbackWrapper() {

                @Override
                public void onSuccess(String response, JSONObject jsonObject) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }

                }

                @Override
                public void onFailure(int status, @Nullable String msg, @Nullable String code) {
                    if (listener != null) {
                        listener.onFailure(status, msg);
                    }

                }

                // Nothing is done here, because success and failure have already been forwarded to
                // the listener.
                @Override
                public void onFinish() {

                }

            });
        }

    }

    @Override
    public void postWithTimestamp(String url, Map<String, Object> params, HttpResultListener listener) {
        Http http = Router.components().get(Http.class);
        if (http != null) {
            http.postWithTimestamp(url, "", params, RequestTag.create(), new JsonCallbackWrapper() {

                @Override
                public void onSuccess(String response, JSONObject jsonObject) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }

                }

                @Override
                public void onFailure(int status, @Nullable String msg, @Nullable String code) {
                    if (listener != null) {
                        listener.onFailure(status, msg);
                    }

                }

                @Override
                public void onFinish() {

                }

            });
        }

    }
}
