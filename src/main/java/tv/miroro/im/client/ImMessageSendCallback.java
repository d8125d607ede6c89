/*
 * Receives the result of ImClientExecutor.send: success once the message is handed to the client,
 * or an ErrorResponse.
 */
package tv.miroro.im.client;

import tv.miroro.im.client.message.ImMessage;

/**
 * IM 消息回调接口，用于处理消息发送后的反馈
 *
 */
public interface ImMessageSendCallback {

    void onSuccess(ImMessage msg);

    void onError(ErrorResponse errorResponse, ImMessage requestMessage);

}
