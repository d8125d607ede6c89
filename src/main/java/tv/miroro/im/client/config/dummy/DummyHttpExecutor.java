/*
 * Default HTTP executor that sends nothing: both post variants ignore the URL and parameters and
 * immediately call onSuccess with the same fixed JSON string, a leading newline followed by code
 * 600 and null data.
 */
package tv.miroro.im.client.config.dummy;

import java.util.Map;

import tv.miroro.im.client.http.HttpExecutor;
import tv.miroro.im.client.http.HttpResultListener;

/**
 * DummyHttpExecutor
 * <p/>
 */
public class DummyHttpExecutor implements HttpExecutor {
    @Override
    public void post(String url, Map<String, Object> params, HttpResultListener listener) {
        listener.onSuccess("\n" +
                "{\"code\":600,\"message\":\"访问失败了\",\"data\":null}");
    }

    @Override
    public void postWithTimestamp(String url, Map<String, Object> params, HttpResultListener listener) {
        listener.onSuccess("\n" +
                "{\"code\":600,\"message\":\"访问失败了\",\"data\":null}");
    }
}
