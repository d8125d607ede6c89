package tv.miroro.basis.http;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.basis.http.listener.DownloadListener;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.IComponent;
import tv.miroro.basis.router.facade.listener.Callback;

/**
 * 封装Http请求
 *
 */
public interface Http extends IComponent{

    /**
     * 获取指定地址
     *
     * @param url 请求地址
     * @return String  返回请求的原始字符串
     */
    String getString(String url, Map<String, Object> params);

    /**
     * Same as getString, but also carries a RequestTag that identifies the request.
     */
    String getStringWithTag(String url, Map<String, Object> params ,RequestTag requestTag);

    /**
     * @param urlBase        PATH前面的域名
     * @param PATH           接口的名字
     * @param parameterPairs 其它参数对
     */
    Resp request(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag) throws Exception;

    /**
     * Asynchronous form of request; the result arrives through the callback instead of a return
     * value or a thrown exception.
     */
    void requestAsync(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag, Callback<Resp> callback);

    Resp post(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag) throws Exception;

    /**
     * Asynchronous form of post; the result arrives through the callback.
     */
    void postAsync(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag, Callback<Resp> callback);


    /**
     * Same as requestAsync.
     */
    default void get(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag, Callback<Resp> callback) {
        requestAsync(urlBase, PATH, parameterPairs, requestTag, callback);
    }

    /**
     * Same as postAsync.
     */
    default void post(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag, Callback<Resp> callback) {
        postAsync(urlBase, PATH, parameterPairs, requestTag, callback);
    }

    /**
     * Same as post, adding the server time from the Clock component as "_t".
     */
    void postWithTimestamp(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag, Callback<Resp> callback);

    /**
     * Same as the four-argument post.
     */
    default Resp postSync(String urlBase, String PATH, Map<String, Object> parameterPairs, RequestTag requestTag) throws Exception {
        return post(urlBase, PATH, parameterPairs, requestTag);
    }

    /**
     * The url with the parameters added to its query, or null when the url cannot be parsed.
     */
    String buildUrl(String url, Map<String, Object> params);

    /**
     * 下载文件
     *
     * @param url      url 文件在服务器上的url
     * @param outFile  outFile 文件下载到本地的位置
     * @param listener listener 接受回调通知的listener
     */
    void download(String url, File outFile, DownloadListener listener);

    /**
     * Result of one request. HttpMonitorImpl reads these fields to decide whether to report it.
     */
    class Resp {
        /**
         * Stays -1 if no status was recorded. The monitor treats any value other than 200 as a
         * failed request.
         */
        public int httpCode = -1;
        public String body;
        public JSONObject jsonBody;
        public Throwable error;
        /**
         * The monitor uses endTime minus startTime as the request cost and counts more than 3000
         * as slow.
         */
        public long startTime;
        public long endTime;
        /**
         * The monitor joins url and path directly to form the reported request URL, so together
         * they must make the full address.
         */
        public String url;
        public String path;
        /**
         * When empty, the monitor looks the host up through Dns instead.
         */
        public String ip;
    }
}
