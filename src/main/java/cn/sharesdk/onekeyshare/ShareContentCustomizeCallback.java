/*
 * Called by shareSilently after the params are copied and before the platform shares them.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Changes the share content for one platform just before it is shared.
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
