/*
 * Default state listener that only prints each state code and message to standard output.
 */
package tv.miroro.im.client.config.dummy;

import tv.miroro.im.client.app.AppImClientStateListener;

/**
 * 默认实现, 仅打印状态
 *
 */
public class DummyAppImClientStateListener implements AppImClientStateListener {
    @Override
    public void onStateChanged(int code, String msg) {
        System.out.println("[DummyAppImClientStateListener]: stateCode:" + code + ". stateMessage:" + msg);
    }
}
