/*
 * A dialog form of the share panel that keeps no share state of its own. Every getter and action
 * passes straight to impl, the same theme object the full-screen pages read. So the dialog and the
 * pages see one params map, one list of custom logos and one set of listeners.
 */
package cn.sharesdk.onekeyshare;

import android.support.v4.app.DialogFragment;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.HashMap;

import tv.miroro.hades.CSFeedbackListener;

/**
 * The share panel as a dialog: reads what is shared and how from its theme.
 */
public class CSOnekeyShareDialog extends DialogFragment {
	/**
	 * Must be set before any method below runs, because each one dereferences it without a check;
	 * a null impl throws NullPointerException.
	 */
	protected OnekeyShareThemeImpl impl;

	public HashMap<String, Object> getShareParamsMap() {
		return impl.getShareParamsMap();
	}

	public boolean isSilent() {
		return impl.isSilent();
	}

	public ShareContentCustomizeCallback getCustomizeCallback() {
		return impl.getCustomizeCallback();
	}

	public HashMap<String, String> getHiddenPlatforms() {
		return impl.getHiddenPlatforms();
	}

	public ArrayList<CustomerLogo> getCustomerLogos() {
		return impl.getCustomerLogos();
	}

	public CSFeedbackListener getFeedbackListner() {
		return impl.getFeedbackListner();
	}

	public boolean isUseClientToShare(Platform platform) {
		return impl.isUseClientToShare(platform);
	}

	public Platform.ShareParams formateShareData(Platform platform) {
		return impl.formateShareData(platform);
	}

	public void shareSilently(Platform platform) {
		impl.shareSilently(platform);
	}
}
