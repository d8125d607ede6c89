/*
 * Send callback that ignores success and prints each error response to standard output.
 */
package tv.miroro.im.client;

import tv.miroro.im.client.message.ImMessage;

final class ConsoleSendCallback implements ImMessageSendCallback {

	@Override
	public void onSuccess(ImMessage msg) {
	}

	@Override
	public void onError(ErrorResponse errorResponse, ImMessage requestMessage) {
		System.out.println("error:" + errorResponse);
	}

}
