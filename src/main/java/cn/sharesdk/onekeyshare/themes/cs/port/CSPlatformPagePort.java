/*
 * Portrait variant of the platform page: onCreate asks for portrait orientation before the base
 * setup runs, and newAdapter supplies the three-column portrait adapter.
 */
package cn.sharesdk.onekeyshare.themes.cs.port;

import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import cn.sharesdk.onekeyshare.themes.cs.CSPlatformPage;
import cn.sharesdk.onekeyshare.themes.cs.CSPlatformPageAdapter;

import java.util.ArrayList;

public class CSPlatformPagePort extends CSPlatformPage {

	public CSPlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		requestPortraitOrientation();
		super.onCreate();
	}

    protected CSPlatformPageAdapter newAdapter(ArrayList<Object> plats) {
        return new CSPlatformPageAdapterPort(this, plats);
    }

}
