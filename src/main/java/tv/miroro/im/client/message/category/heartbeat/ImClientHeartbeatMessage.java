/*
 * Heartbeat message with no fields of its own; its toString reports only inherited state, and
 * getType returns the name that the heartbeat processor claims.
 */
package tv.miroro.im.client.message.category.heartbeat;

import tv.miroro.im.client.message.ImMessage;

/**
 * IM client heart beat.
 *
 */
public class ImClientHeartbeatMessage extends ImMessage {

    public static final String TYPE_IM_CLIENT_HEARTBEAT_MESSAGE = "ImClientHeartbeatMessage";

    @Override
    public String toString() {
        return "ImClientHeartbeatMessage [getImClientId()=" + getImClientId() + ", getUnSupportTips()="
            + getUnSupportTips() + ", getTargetType()=" + getTargetType()
            + ", getExtraInfo()=" + getExtraInfo() + "]";
    }

    @Override
    public String getType() {
        return TYPE_IM_CLIENT_HEARTBEAT_MESSAGE;
    }
}
