/*
 * Central state of one share: the params map, custom logos, hidden platforms, flags and listeners
 * live here, and the platform and edit pages reach them only through these getters. Subclasses
 * decide how the panel looks by implementing the showPlatformPage and showEditPage hooks. A
 * platform either goes to an edit page or is shared at once through shareSilently. In
 * shareSilently the params are copied, handed to the customize callback, and then sent with
 * callback as the listener.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.HashMap;

import tv.miroro.hades.CSFeedbackListener;

/**
 * A share panel theme: holds what is shared and how, and opens its platform and edit pages. The
 * pages read everything through it.
 */
public abstract class OnekeyShareThemeImpl {
	/**
	 * The getters return these collections themselves, not copies, so callers fill and change them
	 * in place and every page sees the changes.
	 */
	private HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
	private ArrayList<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();
	private HashMap<String, String> hiddenPlatforms = new HashMap<String, String>();
	private boolean silent;
	private boolean disableSSO;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;
	private CSFeedbackListener feedbackListener;
	private int screenWidthPx;
	private int screenHeightPx;

	/**
	 * Opens the share panel.
	 */
	public void show(Context context) {
		// show always goes through the one-argument showPlatformPage; the overload with a silent
		// flag is not called from this class.
		showPlatformPage(context);
	}

	protected abstract void showPlatformPage(Context context, boolean silent);

	protected abstract void showPlatformPage(Context context);

	public abstract void showEditPage(Context context, Platform platform, Platform.ShareParams shareParams);

	public HashMap<String, Object> getShareParamsMap() {
		return shareParamsMap;
	}

	public boolean isSilent() {
		return silent;
	}

	public boolean isDisableSSO() {
		return disableSSO;
	}

	public PlatformActionListener getCallback() {
		return callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public ShareContentCustomizeCallback getCustomizeCallback() {
		return customizeCallback;
	}

	public void setCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public HashMap<String, String> getHiddenPlatforms() {
		return hiddenPlatforms;
	}

	public ArrayList<CustomerLogo> getCustomerLogos() {
		return customerLogos;
	}

	public CSFeedbackListener getFeedbackListner() {
		return feedbackListener;
	}

	public void setFeedbackListener(CSFeedbackListener feedbackListener) {
		this.feedbackListener = feedbackListener;
	}

	public void setScreenWidthPx(int screenWidthPx) {
		this.screenWidthPx = screenWidthPx;
	}

	public void setScreenHeightPx(int screenHeightPx) {
		this.screenHeightPx = screenHeightPx;
	}

	/**
	 * WeChat, WeChat Moments and QQ share through their own app, so they need no edit page.
	 */
	public boolean isUseClientToShare(Platform platform) {
		// The name must match exactly and with the same case; a null name matches none of the
		// three.
		String name = platform.getName();
		return Wechat.NAME.equals(name) || "WechatMoments".equals(name) || "QQ".equals(name);
	}

	/**
	 * The share params for a platform, or null when there is nothing to share.
	 */
	public Platform.ShareParams formateShareData(Platform platform) {
		// The platform is only checked for null, so every platform gets the same params.
		if (platform == null || shareParamsMap == null || shareParamsMap.isEmpty()) {
			return null;
		}
		// A new HashMap copy is wrapped. Adding or replacing entries in the returned params
		// therefore never changes shareParamsMap, and the next platform starts from the same
		// values.
		return new Platform.ShareParams(new HashMap<String, Object>(shareParamsMap));
	}

	/**
	 * Shares to the platform without an edit page.
	 */
	public void shareSilently(Platform platform) {
		// Null means the params map is empty; then nothing is shared and callback never hears of
		// it.
		Platform.ShareParams sp = formateShareData(platform);
		if (sp == null) {
			return;
		}
		// The order matters: the callback edits the params before share sends them, and SSO and
		// the listener are set on the platform before share starts.
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, sp);
		}
		if (disableSSO) {
			platform.SSOSetting(true);
		}
		platform.setPlatformActionListener(callback);
		platform.share(sp);
	}
}
