/*
 * Plain holder for the app's WeChat pay identifiers, with no behaviour.
 */
package tv.miroro.gaea.model;

/**
 * WeChat pay account of the app.
 */
public class WechatInfo {
    public String appId;
    public String partnerId;
}
