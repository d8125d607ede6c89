/*
 * Holds the IM client's five identity strings. getMeta copies them into a new map for message
 * heads, and toString prints all five.
 */
package tv.miroro.im.client;

import java.util.HashMap;
import java.util.Map;

/**
 * IM 客户端信息：登录消息的字段，也是每条消息包装头（head）的内容
 */
public class ClientInfo {

    /**
     * Every field starts as "" rather than null, so an unset value appears as an empty string in
     * getMeta and toString; a setter given null stores null.
     */
    private String token = "";

    private String appKey = "";

    private String appSource = "";

    private String appVersion = "";

    private String identify = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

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

    /**
     * The client fields keyed by name, for the head of each wrapped message.
     */
    public Map<String, String> getMeta() {
        // A new HashMap is built on every call, so callers may change it without affecting this
        // object. The keys match the field names, and a null value that came from a setter is kept
        // as a null entry.
        Map<String, String> meta = new HashMap<>();
        meta.put("token", token);
        meta.put("appKey", appKey);
        meta.put("appSource", appSource);
        meta.put("appVersion", appVersion);
        meta.put("identify", identify);
        return meta;
    }

    @Override
    public String toString() {
        return "ClientInfo [token=" + token + ", appKey=" + appKey + ", appSource=" + appSource
                + ", appVersion=" + appVersion + ", identify=" + identify + "]";
    }
}
