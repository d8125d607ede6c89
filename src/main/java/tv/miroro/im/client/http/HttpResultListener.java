package tv.miroro.im.client.http;

/**
 * Low-level result of one HTTP call; each category executor converts it into a Callback or a
 * SimpleCallback.
 */
public interface HttpResultListener {
    /**
     * 请求成功回调接口
     *
     * @param responseString 返回的数据内容
     */
    void onSuccess(String responseString);

    /**
     * 请求失败回调接口
     *
     * @param errorCode    失败编码
     * @param errorMessage 失败原因
     */
    void onFailure(int errorCode, String errorMessage);

}
