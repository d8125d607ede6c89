/*
 * Carries a user's live-broadcast status as an int code, a notify flag and the user concerned. The
 * mapping registers its reader under a constant from ImMessageTypeConstant, not under this class's
 * TYPE.
 */
package tv.miroro.im.client.message.category.user;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

/**
 * 用户直播状态通知
 */
public class ImUserLiveStatusMessage extends ImMessage {

    public static final String TYPE = "ImUserLiveStatusMessage";

    private int status = 0;

    private boolean notify = false;

    /**
     * Starts null, unlike the other fields, until a deserializer or caller sets it.
     */
    private ImUser user = null;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        // Prints user through ImUser.toString, or "null" when it is unset.
        return "ImUserLiveStatusMessage{" + "status=" + status + ", notify=" + notify + ", user=" + user + "} " + super.toString();
    }
}
