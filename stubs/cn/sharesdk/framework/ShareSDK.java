// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): lists the platforms the app shares to
// and logs the share panel's demo events locally.
package cn.sharesdk.framework;

import android.util.Log;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    public static Platform[] getPlatformList() {
        // Fixed five platforms here; ShareSDK lists those the app configured.
        return new Platform[]{new Wechat(), new Platform("WechatMoments"), new Platform("SinaWeibo"),
                new Platform("QQ"), new Platform("QZone")};
    }

    public static void logDemoEvent(int event, Platform platform) {
        Log.d("ShareSDK", "demo event " + event + (platform == null ? "" : " " + platform.getName()));
    }
}
