/*
 * Bottom sheet that lists custom logos and the visible share platforms in a paged grid, then runs
 * the user's choice once the sheet is dismissed. onCreate builds the sheet, asks the subclass for
 * an adapter sized for its orientation, and wires up the pager and page indicator. Adapter clicks
 * store the chosen action in beforeFinish and call finish. onFinish plays the slide-down animation
 * first and runs that action only when the animation ends, so the edit page or custom listener
 * opens after the sheet is gone.
 */
package cn.sharesdk.onekeyshare.themes.cs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.OnekeySharePage;
import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import cn.sharesdk.onekeyshare.themes.classic.IndicatorView;

import com.mob.tools.gui.MobViewPager;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;

import tv.miroro.hades.R;
import tv.miroro.zues.utils.AppUtils;

public abstract class CSPlatformPage extends OnekeySharePage implements View.OnClickListener {
	private FrameLayout flPage;
	private LinearLayout llPanel;
	private Animation animShow;
	private Animation animHide;
	/**
	 * Set when the hide animation ends, so the second pass through onFinish can be told apart from
	 * the first.
	 */
	private boolean finished;
	/**
	 * Action to run after the sheet slides away; null means a plain dismissal, which is only
	 * logged.
	 */
	private Runnable beforeFinish;
	private Button btnCancel;
	private CSActivityTheme impl;

	public CSPlatformPage(OnekeyShareThemeImpl impl) {
		super(impl);
		// Cast to the CS theme, so this page expects a CSActivityTheme.
		this.impl = ResHelper.forceCast(impl);
	}

	@Override
	public void onCreate() {
		initAnims();

		flPage = new FrameLayout(getContext());
		// Taps on the page that no child handles reach onClick and close the sheet.
		flPage.setOnClickListener(this);
		flPage.setBackgroundDrawable(new ColorDrawable(0x55000000));
		int spaceH = getContext().getResources().getDimensionPixelOffset(R.dimen.hades_page_share_dlg_margin_h);
		activity.setContentView(flPage);

		llPanel = new LinearLayout(activity);
		llPanel.setOrientation(LinearLayout.VERTICAL);
		llPanel.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
				(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		// When first drawn, the panel slides up from one panel-height below its place over 300 ms.
		llPanel.setAnimation(animShow);
		llPanel.setPadding(spaceH, spaceH, spaceH, spaceH);
		flPage.addView(llPanel, lp);

		TextView shareToDao = new TextView(getContext());
		shareToDao.setTextAppearance(getContext(), R.style.hades_font12_gray_normal);
		shareToDao.setText(getContext().getString(R.string.hades_share_to_dao));
		shareToDao.setIncludeFontPadding(false);
		shareToDao.setBackgroundColor(Color.WHITE);
		llPanel.addView(shareToDao);

		MobViewPager vpgr = new MobViewPager(activity);
		ArrayList<Object> cells = collectCells();
		// The adapter computes its sizes in its constructor, so the panel and bottom heights can
		// be read right away.
		final CSPlatformPageAdapter adapter = newAdapter(cells);
		LinearLayout.LayoutParams lpVpgr = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, adapter.getPanelHeight());
		llPanel.addView(vpgr, lpVpgr);


		IndicatorView dot = new IndicatorView(activity);
		IndicatorView vIndicator = dot;
		LinearLayout.LayoutParams lpDot = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, adapter.getBottomHeight());

		llPanel.addView(vIndicator, lpDot);
		vIndicator.setScreenCount(adapter.getCount());
		vIndicator.onScreenChange(0, 0);
		// The indicator is set before the adapter is attached, so screen changes from the pager
		// can update it; it starts at screen 0.
		adapter.setIndicator(vIndicator);
		vpgr.setAdapter(adapter);

		btnCancel = new Button(getContext());
		btnCancel.setTextAppearance(getContext(), R.style.hades_font14_white_normal);
		btnCancel.setText(getContext().getString(R.string.ssdk_share_cancel));
		btnCancel.setBackgroundResource(R.drawable.hades_cancel_button_background);
		LinearLayout.LayoutParams lpCancel =
				new LinearLayout.LayoutParams(AppUtils.dp2px(getContext(), 130.0F), AppUtils.dp2px(getContext(), 35.0F));
		lpCancel.gravity = Gravity.CENTER;
		lpCancel.topMargin = spaceH;
		btnCancel.setLayoutParams(lpCancel);
		btnCancel.setOnClickListener(this);
		llPanel.addView(btnCancel, lpCancel);
	}

	/**
	 * Custom logos come first, then each platform whose name is not a key in the hidden map; e.g.
	 * with Email hidden, that platform is left out. Null lists or maps count as empty.
	 */
	protected ArrayList<Object> collectCells() {
		ArrayList<Object> cells = new ArrayList<Object>();
		ArrayList<CustomerLogo> customerList = getCustomerLogos();
		if (customerList != null && customerList.size() > 0) {
			cells.addAll(customerList);
		}

		Platform[] platformList = ShareSDK.getPlatformList();
		if (platformList == null) {
			platformList = new Platform[0];
		}

		HashMap<String, String> hiddenPlatforms = getHiddenPlatforms();
		if (hiddenPlatforms == null) {
			hiddenPlatforms = new HashMap<String, String>();
		}

		for (Platform p : platformList) {
			if (!hiddenPlatforms.containsKey(p.getName())) {
				cells.add(p);
			}
		}
		return cells;
	}

	protected abstract CSPlatformPageAdapter newAdapter(ArrayList<Object> cells);

	//点击图标展示编辑页面
	public final void showEditPage(final Platform platform) {
		// The choice is deferred until the hide animation ends. Silent mode, custom platforms and
		// platforms for which isUseClientToShare is true go to shareSilently. Otherwise the
		// formatted params, if not null, go first to the customize callback, which may change
		// them, and then to the theme's edit page.
		beforeFinish = new Runnable() {
			@Override
			public void run() {
				boolean silent = isSilent();
				boolean isCustomPlatform = platform instanceof CustomPlatform;
				boolean useClient = isUseClientToShare(platform);
				if (silent || isCustomPlatform || useClient) {
					shareSilently(platform);
				} else {
					Platform.ShareParams sp = formateShareData(platform);
					if (sp != null) {
						ShareSDK.logDemoEvent(3, null);
						if (getCustomizeCallback() != null) {
							getCustomizeCallback().onShare(platform, sp);
						}
						impl.showEditPage(activity, platform, sp);
					}
				}
			}
		};
		finish();
	}


	//点击自定义Logo时执行其监听
	public final void performCustomLogoClick(final View v, final CustomerLogo logo) {
		// Both listeners may fire, the plain one first; the copy listener gets false and null for
		// its last two arguments.
		beforeFinish = new Runnable() {
			@Override
			public void run() {
				if (logo.listener != null) {
					logo.listener.onClick(v);
				}
				if (logo.copyListener != null) {
					logo.copyListener.onClick(v, false, null);
				}
			}
		};
		finish();
	}

	public final void performFeedback(String platformName) {
		// Runs immediately, not deferred like the other click actions.
		if (getFeedbackListner() != null) {
			getFeedbackListner().onFeedback(platformName, false, null);
		}
	}

	private void initAnims() {
		// The show animation slides the panel from one own-height below into place; the hide
		// animation does the reverse.
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animShow.setDuration(300L);

		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animHide.setDuration(300L);
	}

	@Override
	public boolean onFinish() {
		// On re-entry from onAnimationEnd, the flag is reset and false is returned. The first call
		// instead starts the hide animation and returns true.
		if (finished) {
			finished = false;
			return false;
		}

		animHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (beforeFinish == null) {
					ShareSDK.logDemoEvent(2, null);
				} else {
					// Cleared after running so a later finish does not repeat the action.
					beforeFinish.run();
					beforeFinish = null;
				}

				flPage.setVisibility(View.GONE);
				finished = true;
				CSPlatformPage.this.finish();
			}
		});
		llPanel.clearAnimation();
		llPanel.setAnimation(animHide);
		llPanel.setVisibility(View.GONE);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(flPage) || v.equals(btnCancel)) {
			finish();
		}
	}

}
