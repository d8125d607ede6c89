/*
 * Pager adapter that lays out share cells as grid pages, one page per inner array of cells.
 * Subclasses compute the sizes and split the flat cell list into those arrays from the
 * constructor. getView then builds or reuses a page of cell views and fills each cell from its
 * logo or platform. Cell clicks are debounced and passed to the owning page.
 */
package cn.sharesdk.onekeyshare.themes.cs;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.themes.classic.IndicatorView;

import com.mob.tools.gui.ViewPagerAdapter;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;

public abstract class CSPlatformPageAdapter extends ViewPagerAdapter implements View.OnClickListener {

	/**
	 * One row per pager page; null entries are blank placeholders. A row must not be longer than a
	 * page's cell count.
	 */
	protected Object[][] cells;
	private CSPlatformPage page;

	protected int cellHeight;
	protected int bottomHeight;
	protected int paddingTop;
	protected int logoHeight;
	protected int panelHeight;
	protected int lineSize;
	protected int sepLineWidth;
	public static final int DESIGN_BOTTOM_HEIGHT = 52;

	private IndicatorView vInd;
	private long lastClickTime;
	/**
	 * Clicks less than this many milliseconds after the last accepted click are ignored.
	 */
	protected static final int MIN_CLICK_INTERVAL = 1000;

	public CSPlatformPageAdapter(CSPlatformPage page, ArrayList<Object> cells) {
		this.page = page;
		// Sizing and grouping run only for a non-empty list; otherwise cells stays null and
		// getCount is 0. These abstract calls run before subclass field initializers, so they must
		// not depend on them.
		if (cells != null && !cells.isEmpty()) {
			calculateSize(page.getContext(), cells);
			collectCells(cells);
		}
	}

	protected abstract void calculateSize(Context context, ArrayList<Object> cells);

	protected abstract void collectCells(ArrayList<Object> cells);

	public int getBottomHeight() {
		return bottomHeight;
	}

	public int getPanelHeight() {
		return panelHeight;
	}

	@Override
	public int getCount() {
		return cells == null ? 0 : cells.length;
	}

	public void setIndicator(IndicatorView vInd) {
		this.vInd = vInd;
	}

	@Override
	public void onScreenChange(int screen, int oldScreen) {
		if (vInd != null) {
			vInd.setScreenCount(getCount());
			vInd.onScreenChange(screen, oldScreen);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (view == null) {
			view = createPanel(container.getContext());
		}
		// A recycled page keeps its cell-view array in its tag, so only the content is refilled.
		refreshPanel(ResHelper.forceCast(((LinearLayout) ResHelper.forceCast(view)).getTag()), cells[position]);
		return view;
	}

	private View createPanel(Context context) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(0xfff0f2f5);

		// Rows are the number of whole cell heights that fit in the panel; e.g. panelHeight 400
		// and cellHeight 180 give 2 rows, which is 8 cells with lineSize 4.
		int cellCount = (panelHeight / cellHeight) * lineSize;
		LinearLayout[] vs = new LinearLayout[cellCount];
		ll.setTag(vs);
		for (int i = 0; i < (panelHeight / cellHeight); i++) {
			LinearLayout llLine = new LinearLayout(context);
			LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight);
			ll.addView(llLine, lpLine);
			for (int j = 0; j < lineSize; j++) {
				vs[i * lineSize + j] = new LinearLayout(context);
				vs[i * lineSize + j].setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lpCell = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight);
				lpCell.weight = 1;
				llLine.addView(vs[i * lineSize + j], lpCell);
			}
		}

		for (LinearLayout llCell : vs) {
			ImageView ivIcon = new ImageView(context);
			ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, logoHeight);
			lpIcon.topMargin = paddingTop;
			// Each cell holds the icon at child 0 and the label at child 1, and refreshPanel reads
			// them by these indexes.
			llCell.addView(ivIcon, lpIcon);

			TextView tv = new TextView(context);
			tv.setTextColor(0xff646464);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lpMsg = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpMsg.weight = 1;
			llCell.addView(tv, lpMsg);
		}
		return ll;
	}

	private void refreshPanel(LinearLayout[] vs, Object[] group) {
		int resViewBackground = ResHelper.getBitmapRes(page.getContext(),
				"ssdk_oks_classic_platfrom_cell_back_nor");
		for (int i = 0; i < group.length; i++) {
			ImageView ivIcon = ResHelper.forceCast(vs[i].getChildAt(0));
			TextView tvMsg = ResHelper.forceCast(vs[i].getChildAt(1));

			if (group[i] == null) { // 占位的
				ivIcon.setVisibility(View.INVISIBLE);
				tvMsg.setVisibility(View.INVISIBLE);
				vs[i].setBackgroundResource(resViewBackground);
				vs[i].setOnClickListener(null);
			} else {
				ivIcon.setVisibility(View.VISIBLE);
				tvMsg.setVisibility(View.VISIBLE);
				ivIcon.requestLayout();
				tvMsg.requestLayout();
				vs[i].setOnClickListener(this);
				// The tag carries the logo or platform that onClick dispatches on.
				vs[i].setTag(group[i]);

				if (group[i] instanceof CustomerLogo) {
					CustomerLogo logo = ResHelper.forceCast(group[i]);
					// A zero logo id or a null label leaves the cell with no image or empty text,
					// clearing whatever a reused view showed.
					if (logo.logo != 0) {
						ivIcon.setImageResource(logo.logo);
					} else {
						ivIcon.setImageBitmap(null);
					}
					if (logo.label != null) {
						tvMsg.setText(logo.label);
					} else {
						tvMsg.setText("");
					}
				} else {
					// Resources are looked up by the lowercased platform name; e.g. Email looks up
					// ssdk_oks_classic_email and the string ssdk_email. A missing resource clears
					// the icon or text.
					String platformName = ResHelper.
							<Platform>forceCast(group[i]).getName().toLowerCase();
					int iconId = ResHelper.getBitmapRes(ivIcon.getContext(),
							"ssdk_oks_classic_" + platformName);
					if (iconId > 0) {
						ivIcon.setImageResource(iconId);
					} else {
						ivIcon.setImageBitmap(null);
					}
					iconId = ResHelper.getStringRes(tvMsg.getContext(),
							"ssdk_" + platformName);
					if (iconId > 0) {
						tvMsg.setText(iconId);
					} else {
						tvMsg.setText("");
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		long current = System.currentTimeMillis();
		// The first click always passes, since lastClickTime starts at 0. A click 400 ms after the
		// last accepted one is dropped without updating the time, so a click at 1000 ms passes.
		long span = current - lastClickTime;
		if (span < MIN_CLICK_INTERVAL) {
			return;
		}
		lastClickTime = current;
		if (v.getTag() instanceof CustomerLogo) {
			CustomerLogo logo = ResHelper.forceCast(v.getTag());
			page.performCustomLogoClick(v, logo);
		} else {
			// Anything that is not a custom logo is treated as a Platform. Feedback is sent right
			// away, while the edit page waits for the sheet to close.
			Platform platform = ResHelper.forceCast(v.getTag());
			//打开分享编辑框
			page.showEditPage(platform);
			//通知反馈监听
			page.performFeedback(platform.getName());
		}
	}

}
