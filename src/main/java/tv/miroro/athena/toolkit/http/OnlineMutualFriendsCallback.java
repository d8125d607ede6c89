/*
 * Bridges the IM client's user-list result to the router Callback held in the package-visible
 * callback field. A null list becomes failure code -1 with a null message; otherwise each ImUser
 * is converted by IMBeanFactory.createContact and the KasImContact list is delivered in the same
 * order.
 */
package tv.miroro.athena.toolkit.http;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.Callback;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.utils.KasLog;

final class OnlineMutualFriendsCallback implements Callback<List<ImUser>> {
    /**
     * Declared as a raw Callback, so onSuccess accepts the List<KasImContact> without a
     * compile-time check; the receiver must expect that element type.
     */
    tv.miroro.basis.router.facade.listener.Callback callback;

    @Override
    public void onSuccess(List<ImUser> users) {
        if (users == null) {
            KasLog.e("ImApi", "get online mutual friends failed ,list is null");
            if (callback != null) {
                callback.onFailure(-1, null, null);
            }
            return;
        }
        KasLog.d("ImApi", "get online mutual friends success");
        // The list is converted even when no callback is set, and is then simply discarded.
        List<KasImContact> list = new ArrayList<>();
        for (ImUser user : users) {
            list.add(IMBeanFactory.createContact(user));
        }
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    @Override
    public void onError(ErrorResponse error) {
        KasLog.e("ImApi", "get online mutual friends failed, " + " code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
        if (callback != null) {
            callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
        }
    }
}
