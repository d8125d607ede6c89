/*
 * Draws page dots sized from the view's own height. Each setter stores its value and invalidates,
 * and onDraw repaints the whole strip every time.
 */
package cn.sharesdk.onekeyshare.themes.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under the platform grid: one per screen, the current one darker. Nothing is drawn
 * for a single screen.
 */
public class IndicatorView extends View {
	private int screenCount;
	private int currentScreen;
	private int bgColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndicatorView(Context context) {
		super(context);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreenCount(int count) {
		screenCount = count;
		invalidate();
	}

	public void onScreenChange(int currentScreen, int lastScreen) {
		this.currentScreen = currentScreen;
		invalidate();
	}

	public void setBgColor(int color) {
		bgColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(bgColor);
		// The background is painted before this check, so a single screen still shows bgColor.
		if (screenCount <= 1) {
			return;
		}
		// The dot radius is an eighth of the height, and the centres sit four radii apart, centred
		// across the width. For example, height 40, width 200 and 3 screens give radius 5, gap 20
		// and centres at 80, 100 and 120.
		float radius = getHeight() / 8f;
		float gap = radius * 4;
		float left = (getWidth() - gap * (screenCount - 1)) / 2f;
		for (int i = 0; i < screenCount; i++) {
			paint.setColor(i == currentScreen ? 0xff8c8c8c : 0xffd5d5d5);
			canvas.drawCircle(left + gap * i, getHeight() / 2f, radius, paint);
		}
	}
}
