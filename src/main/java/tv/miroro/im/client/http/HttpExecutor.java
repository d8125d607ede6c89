package tv.miroro.im.client.http;

import java.util.Map;

/**
 * Http请求执行器
 *
 */
public interface HttpExecutor {
    /**
     * 发送http请求
     *
     * @param url
     * @param params
     */
    void post(String url, Map<String, Object> params, HttpResultListener httpResultListener);

    /**
     * 发送带时间戳参数的http请求
     *
     * @param url
     * @param params
     */
    void postWithTimestamp(String url, Map<String, Object> params, HttpResultListener httpResultListener);
}
