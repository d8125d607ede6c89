/*
 * An immutable pair of state code and text; the constructor stores both without checking them.
 */
package tv.miroro.athena.model.event;

/**
 * IM connection state: 1 connected, 2 connecting, 4 connection failed, 5 logged out by the
 * server, 6 any other state; message is the client's text.
 */
public class IMErrorEvent {
    public final int code;
    public final String message;

    public IMErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
