/*
 * Passes each share result (complete, error or cancel) unchanged to listener, and drops it when
 * listener is null. In CSShareManager.share it sits last in the chain, behind
 * LoggingPlatformListener.
 */
package tv.miroro.hades;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 分享事件转发监听器。
 * <p>
 * 对分享的事件做结果转发。
 * </p>
 */
final class ForwardingPlatformListener implements PlatformActionListener {

    /**
     * Set directly by CSShareManager after construction; it may be null.
     */
    PlatformActionListener listener;

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (listener != null) {
            listener.onComplete(platform, i, hashMap);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (listener != null) {
            listener.onError(platform, i, throwable);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (listener != null) {
            listener.onCancel(platform, i);
        }
    }
}
