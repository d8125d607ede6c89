/*
 * Callback for reporting IM connection state changes as an integer code plus a message.
 */
package tv.miroro.im.client.app;

/**
 * IM用户连接状态回调
 * <p/>
 */
public interface AppImClientStateListener {

    public void onStateChanged(int code, String msg);
}
