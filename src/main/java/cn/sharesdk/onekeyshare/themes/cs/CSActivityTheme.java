/*
 * Share theme that picks the platform-selection page by the current screen orientation and opens
 * the share edit page for a chosen platform. Both orientation pages extend CSPlatformPage, which
 * calls back into showEditPage here once the user has picked a platform.
 */
package cn.sharesdk.onekeyshare.themes.cs;

import android.content.Context;
import android.content.res.Configuration;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import cn.sharesdk.onekeyshare.themes.cs.land.CSPlatformPageLand;
import cn.sharesdk.onekeyshare.themes.cs.port.CSPlatformPagePort;

public class CSActivityTheme extends OnekeyShareThemeImpl {
	@Override
	protected void showPlatformPage(Context context, boolean silent) {
		// 根据横竖屏选择平台页面
		CSPlatformPage page;
		int orientation = context.getResources().getConfiguration().orientation;
		// Only portrait gets the portrait page; landscape, square and undefined all fall to the
		// landscape page.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			page = new CSPlatformPagePort(this);
		} else {
			page = new CSPlatformPageLand(this);
		}
		page.show(context, null);
	}

	@Override
	protected void showPlatformPage(Context context) {
		showPlatformPage(context, false);
	}

	@Override
	public void showEditPage(Context context, Platform platform, Platform.ShareParams shareParams) {
		CSEditPage editPage = new CSEditPage(this);
		editPage.setPlatform(platform);
		editPage.setShareParams(shareParams);
		editPage.show(context, null);
	}
}
