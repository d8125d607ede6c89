/*
 * Bridges the IM client's SimpleCallback to the router SimpleCallback stored in the
 * package-visible callback field, which starts unset and must be assigned before the request
 * finishes. Both outcomes are logged and forwarded; while the field is null they are only logged.
 */
package tv.miroro.athena.toolkit.http;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.SimpleCallback;
import tv.miroro.zues.utils.KasLog;

final class InviteMicRoomCallback implements SimpleCallback {
    tv.miroro.basis.router.facade.listener.SimpleCallback callback;

    @Override
    public void onSuccess() {
        KasLog.d("ImApi", "invite to mic room success");

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(ErrorResponse error) {
        KasLog.e("ImApi", "invite to mic room failed, " + " code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
        if (callback != null) {
            callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
        }
    }
}
