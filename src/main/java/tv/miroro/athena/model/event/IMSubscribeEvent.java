/*
 * An immutable follow-state change that the constructor stores without checks.
 */
package tv.miroro.athena.model.event;

/**
 * The current user followed (subscribed true) or unfollowed the user uid.
 */
public class IMSubscribeEvent {
    public final String uid;
    public final boolean subscribed;

    public IMSubscribeEvent(String uid, boolean subscribed) {
        this.uid = uid;
        this.subscribed = subscribed;
    }
}
