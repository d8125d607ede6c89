/*
 * Audio chat message that adds a duration and a url, which default to 0 and "", and returns TYPE
 * from getType.
 */
package tv.miroro.im.client.message.category.chat;

/**
 * 语音消息
 */
public class ImUserAudioChatMessage extends ImUserChatMessage {

    public static final String TYPE = "ImUserAudioChatMessage";

    private int duration = 0;

    private String url = "";

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        // Its own two fields come first, then the parent's string.
        return "ImUserAudioChatMessage{" + "duration=" + duration + ", url=" + url + "} " + super.toString();
    }
}
