package tv.miroro.im.client.http;

import tv.miroro.im.client.ErrorResponse;

/**
 * 接口调用监听
 *
 */
public interface Callback<T> {
    /**
     * 交易执行成功
     *
     * @param data
     */
    void onSuccess(T data);

    /**
     * 交易执行失败
     *
     * @param error
     */
    void onError(ErrorResponse error);
}
