/*
 * Landscape variant of the platform page: onCreate asks for landscape orientation before the base
 * setup runs, and newAdapter supplies the six-per-row landscape adapter.
 */
package cn.sharesdk.onekeyshare.themes.cs.land;

import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import cn.sharesdk.onekeyshare.themes.cs.CSPlatformPage;
import cn.sharesdk.onekeyshare.themes.cs.CSPlatformPageAdapter;

import java.util.ArrayList;

public class CSPlatformPageLand extends CSPlatformPage {

	public CSPlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		requestLandscapeOrientation();
		super.onCreate();
	}

    protected CSPlatformPageAdapter newAdapter(ArrayList<Object> plats) {
        return new CSPlatformPageAdapterLand(this, plats);
    }

}
