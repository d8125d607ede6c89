/*
 * Turns the share for the WeChat friends platform into a mini-program share when info has a
 * mini-program URL. Other platforms, and WeChat shares without that URL, keep the parameters the
 * theme already built.
 */
package tv.miroro.hades;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

import tv.miroro.hades.model.ShareInfo;
import tv.miroro.zues.utils.Utils;

/**
 * 微信定制事件。
 */
final class WechatShareCustomizer implements ShareContentCustomizeCallback {

    ShareInfo info;

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // The platform is matched by its name against Wechat.NAME.
        if (Wechat.NAME.equals(platform.getName())) {
            // The mini-program fields are set only when mMiniProgramUrl passes Utils.isEmpty as
            // non-empty.
            if (!Utils.isEmpty(info.mMiniProgramUrl)) {
                // 以小程序形式分享
                paramsToShare.setShareType(11);
                paramsToShare.setWxUserName("YOUR_WX_MINIPROGRAM_USERNAME");
                paramsToShare.setWxMiniProgramType(1);
                paramsToShare.setWxWithShareTicket(true);
                // The mini-program page path is the stored mini-program URL as given.
                paramsToShare.setWxPath(info.mMiniProgramUrl);
            }
        }
    }
}
