/*
 * Carries a page object into an activity that Android creates itself. show() files the page in a
 * static map under a fresh integer id and starts Host with that id as an extra. Host looks the
 * page up, binds itself to it and forwards its create, pause and back events. The map entry lives
 * until a host is destroyed while finishing, so a host recreated for a configuration change still
 * finds its page. The remaining getters pass the share settings straight through from the theme
 * object given to the constructor.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import tv.miroro.hades.CSFeedbackListener;

/**
 * A full-screen page of the share panel, run in its own Host activity: show() starts the host,
 * which hands itself to the page (setActivity) and calls onCreate. finish() asks onFinish first;
 * a page that returns true finishes later by itself.
 */
public class OnekeySharePage {
	private static final String EXTRA_PAGE = "onekeyshare_page";
	/**
	 * A page cannot travel inside an Intent, so only its id does; entries leave the map only
	 * through Host.onDestroy on a finishing host.
	 */
	private static final ConcurrentHashMap<Integer, OnekeySharePage> PAGES = new ConcurrentHashMap<Integer, OnekeySharePage>();
	/**
	 * incrementAndGet hands out ids counting up from 1, so the -1 default that Host reads for a
	 * missing extra finds no page.
	 */
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	/**
	 * Every share-setting getter below delegates to this object.
	 */
	private final OnekeyShareThemeImpl impl;
	protected Activity activity;

	public OnekeySharePage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void show(Context context, Intent intent) {
		int id = NEXT_ID.incrementAndGet();
		PAGES.put(id, this);
		// Copying the caller's intent means setting the class and extra leaves the original
		// untouched; a null intent becomes an empty one.
		Intent start = intent == null ? new Intent() : new Intent(intent);
		start.setClass(context, Host.class);
		start.putExtra(EXTRA_PAGE, id);
		// Starting an activity from a context that is not an Activity, such as the application
		// context, requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(start);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Context getContext() {
		return activity;
	}

	public void onCreate() {
	}

	public void onPause() {
	}

	/**
	 * @return true when the page finishes later by itself
	 */
	public boolean onFinish() {
		return false;
	}

	public final void finish() {
		// With no bound activity nothing happens and onFinish is not even called; otherwise the
		// activity closes only when onFinish returns false.
		if (activity != null && !onFinish()) {
			activity.finish();
		}
	}

	public boolean isDialogMode() {
		return false;
	}

	public View getContentView() {
		// Needs setActivity to have run first, since activity stays null until Host binds it.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
	}

	public void requestPortraitOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void requestLandscapeOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public boolean isSilent() {
		return impl.isSilent();
	}

	public boolean isDisableSSO() {
		return impl.isDisableSSO();
	}

	public PlatformActionListener getCallback() {
		return impl.getCallback();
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

	/**
	 * The activity a page runs in.
	 */
	public static class Host extends Activity {
		private OnekeySharePage page;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A missing extra reads as -1, which no page holds.
			page = PAGES.get(getIntent().getIntExtra(EXTRA_PAGE, -1));
			// When the map no longer holds the id there is nothing to show, so the host closes at
			// once and page stays null for the later callbacks.
			if (page == null) {
				finish();
				return;
			}
			// Binding before onCreate lets the page's onCreate use getContext and the view
			// helpers.
			page.setActivity(this);
			page.onCreate();
		}

		@Override
		protected void onPause() {
			if (page != null) {
				page.onPause();
			}
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			// a host recreated after a rotation finds its page again; a finished one lets it go
			if (isFinishing()) {
				PAGES.remove(getIntent().getIntExtra(EXTRA_PAGE, -1));
			}
			super.onDestroy();
		}

		@Override
		public void onBackPressed() {
			if (page != null) {
				// Back goes through finish so a page whose onFinish returns true keeps control of
				// when it closes.
				page.finish();
			} else {
				super.onBackPressed();
			}
		}
	}
}
