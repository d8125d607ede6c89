/*
 * Base adapter for the dialog panel's pages that keeps an optional IndicatorView in step with the
 * current page.
 */
package cn.sharesdk.onekeyshare.themes.csdialog;

import cn.sharesdk.onekeyshare.themes.classic.IndicatorView;

import com.mob.tools.gui.ViewPagerAdapter;

/**
 * Pages of the dialog share panel; subclasses set the sizes and build the cells. Custom logos
 * show only while showCustomLogo is set.
 */
public abstract class CSDialogPageAdapter extends ViewPagerAdapter {
	protected int panelHeight;
	protected int bottomHeight;
	protected boolean showCustomLogo = true;
	private IndicatorView indicator;

	public int getPanelHeight() {
		return panelHeight;
	}

	public int getBottomHeight() {
		return bottomHeight;
	}

	public void setIndicator(IndicatorView indicator) {
		this.indicator = indicator;
	}

	public void setShowCustomLogo(boolean show) {
		showCustomLogo = show;
	}

	@Override
	public void onScreenChange(int screen, int oldScreen) {
		// The count is sent again on every change, so the dots follow getCount even after the set
		// of pages changes; with no indicator set, nothing happens.
		if (indicator != null) {
			indicator.setScreenCount(getCount());
			indicator.onScreenChange(screen, oldScreen);
		}
	}
}
