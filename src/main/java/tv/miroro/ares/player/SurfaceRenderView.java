/*
 * A SurfaceView whose size can be fixed from outside through the public fields. While both
 * mMeasuredWidth and mMeasuredHeight are positive, onMeasure reports exactly those values and
 * ignores the layout's measure specs; otherwise it measures normally.
 */
package tv.miroro.ares.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceRenderView extends SurfaceView {

	public int mMeasuredWidth = -1;
	public int mMeasuredHeight = -1;

	public SurfaceRenderView(Context context) {
		super(context);
	}

	public SurfaceRenderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SurfaceRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The -1 defaults, or a 0 on either side, fall back to normal measuring.
		if (mMeasuredWidth > 0 && mMeasuredHeight > 0) {
			setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
