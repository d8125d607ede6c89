/*
 * Behaves like LoggingPlatformListener: it logs failures and cancels under the tag CSShareManager
 * and passes all three events to listener when one is set.
 */
package tv.miroro.hades;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import tv.miroro.zues.utils.KasLog;

/**
 * 分享事件日志转发监听器。
 * <p>
 * 打印日志，如果外部设置了监听器，则转发事件让外部处理。
 * </p>
 */
final class LoggingPlatformListener2 implements PlatformActionListener {

    PlatformActionListener listener;

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (listener != null) {
            listener.onComplete(platform, i, hashMap);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Logged before forwarding, so the entry exists whether or not listener is null.
        KasLog.error("CSShareManager", " share failed, code=" + i, throwable);

        if (listener != null) {
            listener.onError(platform, i, throwable);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancels are logged with only the code, as there is no throwable to attach.
        KasLog.e("CSShareManager", " share cancel, code=" + i);

        if (listener != null) {
            listener.onCancel(platform, i);
        }
    }
}
