/*
 * Holds the five strings a client sends to log in: app key, app source, app version, identify and
 * token. Every field starts as an empty string, so a field is null only if a setter was given
 * null. getType returns the fixed TYPE for every instance.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.message.ImMessage;

/**
 * 登录消息
 */
public class ImLoginMessage extends ImMessage {

    public static final String TYPE = "ImLoginMessage";

    private String appKey = "";

    private String appSource = "";

    private String appVersion = "";

    private String identify = "";

    private String token = "";

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSource() {
        return appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, and the base ImMessage string follows after a space.
        return "ImLoginMessage{" + "appKey=" + appKey + ", appSource=" + appSource + ", appVersion=" + appVersion + ", identify=" + identify + ", token=" + token + "} " + super.toString();
    }
}
