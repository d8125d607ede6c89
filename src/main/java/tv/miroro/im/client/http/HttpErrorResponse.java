/*
 * Keeps a private default error with code 400 and a fixed message.
 */
package tv.miroro.im.client.http;

import tv.miroro.im.client.ErrorResponse;

public class HttpErrorResponse {
    private static final ErrorResponse defaultError = new ErrorResponse(400, "网络有点小问题哦!");
}
