/*
 * Builds a KasImContact from an ImUser by copying its profile fields one by one.
 */
package tv.miroro.athena.toolkit.http;

import android.support.annotation.NonNull;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.im.client.user.ImUser;

public class IMBeanFactory {


    public static KasImContact createContact(@NonNull ImUser imUser) {
        // The contact id is the uid written as a decimal string, so uid 42 gives "42".
        KasImContact contact = new KasImContact((String.valueOf(imUser.getUid())));
        contact.mName = imUser.getNickname();
        contact.mImage = imUser.getAvatar();
        contact.mGender = imUser.getGender();
        contact.mAutograph = imUser.getSignature();
        contact.mFansCount = imUser.getFansCount();
        // Online status becomes 1 for an online user and 2 otherwise, so it is never 0.
        contact.mOnlineStatus = imUser.isOnline() ? 1 : 2;
        contact.mRoomId = String.valueOf(imUser.getRoomId());
        contact.mIsAuthenticated = imUser.isProfessional();
        return contact;
    }
}
