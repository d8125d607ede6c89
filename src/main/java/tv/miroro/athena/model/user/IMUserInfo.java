/*
 * Both id fields are final and set from one argument, so they never differ.
 */
package tv.miroro.athena.model.user;

/**
 * The signed-in user as the chat screens see it; uid and mUserId hold the same id.
 */
public class IMUserInfo {
    public final String uid;
    public final String mUserId;

    public IMUserInfo(String uid) {
        this.uid = uid;
        this.mUserId = uid;
    }
}
