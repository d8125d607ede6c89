package tv.miroro.poseidon;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Host-app hooks called by the push module when messages arrive.
 */
public interface CSPushBridge {

    /**
     * Default that ignores pushes, reports the app as background and has no top activity.
     */
    CSPushBridge NO_OP = new CSPushBridge() {

        @Override
        public void onPushReceived(Context context, CSMessageInfo message) {

        }

        @Override
        public void onCustomData(Map<String, Object> data) {

        }

        @Override
        public boolean isForeground() {
            return false;
        }

        @Override
        public Activity getTopActivity() {
            return null;
        }
    };

    /**
     * Call when a push receive
     *
     * @param context 上下文
     * @param message 消息
     */
    void onPushReceived(Context context, CSMessageInfo message);

    /**
     * Call when custom data receive
     *
     * @param data 自定义消息
     */
    void onCustomData(Map<String, Object> data);

    /**
     * 判断APP是否在前台
     *
     * @return 如果APP处于前台，返回true，否则返回false
     */
    boolean isForeground();

    /**
     * 获取最顶部的Activity
     *
     * @return 最顶部的Activity
     */
    Activity getTopActivity();

}
