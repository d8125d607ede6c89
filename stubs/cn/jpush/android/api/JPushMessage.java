/*
 * Stand-in for JPush's cn.jpush.android.api.JPushMessage (JPush SDK, not served on Maven Central):
 * the result of a tag, alias or mobile-number operation, as handed to JPushMessageReceiver.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Unlike the SDK's JPushMessage, this stub has no mobile number or checked-tag getters.
 */
public class JPushMessage {
    private final int sequence;
    private final int errorCode;
    private final String alias;
    private final Set<String> tags;

    public JPushMessage(int sequence, int errorCode, String alias, Set<String> tags) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.alias = alias;
        this.tags = tags;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }
}
