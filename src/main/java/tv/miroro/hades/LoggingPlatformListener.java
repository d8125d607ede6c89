/*
 * Logs share failures, with their throwable, and cancels, with their code, under the tag
 * CSShareManager. It then passes every event, including success, which isn't logged, to the next
 * listener.
 */
package tv.miroro.hades;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import tv.miroro.zues.utils.KasLog;

/**
 * 分享事件转发监听器。
 * <p>
 * 打印失败与取消日志，并对分享的事件做结果转发。
 * </p>
 */
final class LoggingPlatformListener implements PlatformActionListener {

    /**
     * In CSShareManager.share this is the ForwardingPlatformListener; null is allowed.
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
        // The log is written before forwarding, so a failure is recorded even when no next
        // listener is set.
        KasLog.error("CSShareManager", " share failed, code=" + i, throwable);

        if (listener != null) {
            listener.onError(platform, i, throwable);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        KasLog.e("CSShareManager", " share cancel, code=" + i);

        if (listener != null) {
            listener.onCancel(platform, i);
        }
    }
}
