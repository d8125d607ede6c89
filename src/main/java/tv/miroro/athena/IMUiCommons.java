/*
 * Resolves avatar placeholders. All three methods end at Res.getPlaceholder() and never read
 * gender, so any value, including null, gives the same resource.
 */
package tv.miroro.athena;

import tv.miroro.widget.res.Res;

/**
 * Placeholders shown while a user's avatar loads; the same one whatever the gender.
 */
public class IMUiCommons {

    public static int getPlaceholderBgRes(String gender) {
        return Res.getPlaceholder();
    }

    public static int getDefaultAvatar(String gender) {
        return getPlaceholderBgRes(gender);
    }

    public static int getAvatarPlaceholder(String gender) {
        return getPlaceholderBgRes(gender);
    }
}
