/*
 * Turns the result callbacks of tag, alias and mobile-number operations into log lines. Each
 * public callback builds a label from the message's tags or alias and passes it to one shared
 * formatter, which logs at debug level on error code 0 and at error level otherwise, always with
 * the operation's sequence number.
 */
package tv.miroro.poseidon.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import tv.miroro.zues.utils.KasLog;

/**
 * Receives the results of JPush tag, alias and mobile-number operations and logs whether each one
 * succeeded (error code 0) or failed.
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";

    private static volatile TagAliasOperatorHelper instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            synchronized (TagAliasOperatorHelper.class) {
                if (instance == null) {
                    instance = new TagAliasOperatorHelper();
                }
            }
        }
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        log("tags " + message.getTags(), message);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        log("check tags " + message.getTags(), message);
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        log("alias " + message.getAlias(), message);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        log("mobile number", message);
    }

    private void log(String what, JPushMessage message) {
        if (message.getErrorCode() == 0) {
            KasLog.d(TAG, what + " ok, sequence=" + message.getSequence());
        } else {
            KasLog.e(TAG, what + " failed, sequence=" + message.getSequence() + " errorCode=" + message.getErrorCode());
        }
    }
}
