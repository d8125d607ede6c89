/*
 * Reports success or an error for calls that return no data.
 */
package tv.miroro.im.client.http;

import tv.miroro.im.client.ErrorResponse;

public interface SimpleCallback {
    /**
     * 交易执行成功
     *
     */
    void onSuccess();

    /**
     * 交易执行失败
     *
     * @param error
     */
    void onError(ErrorResponse error);
}
