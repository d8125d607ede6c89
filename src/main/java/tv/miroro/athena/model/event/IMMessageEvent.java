/*
 * An immutable event with an integer type and one payload; the payload's class depends on the
 * type, so subscribers check it with instanceof before casting.
 */
package tv.miroro.athena.model.event;

/**
 * Bus event about chat messages: 1 new messages (a map of conversation id to messages), 3 and 6
 * conversations reloaded, 4 a row changed, 7 unread count changed, 8 and 9 reload or close the
 * invitation dialog, 10 mic invites changed, 11 close the agree dialog, 12 a barrier message,
 * 100 and 101 copy or report a text.
 */
public class IMMessageEvent {
    public final int type;
    public final Object obj;
    /**
     * The same payload as obj.
     */
    public final Object data;

    public IMMessageEvent(int type, Object obj) {
        this.type = type;
        this.obj = obj;
        // data is the same reference as obj, not a copy, so either field can be read.
        this.data = obj;
    }
}
