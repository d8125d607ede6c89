/*
 * TextView that shows strings with emoji by passing them to CSEmojiManager.buildSpannable. XML
 * attributes set whether emoji drawables are shown, whether gif is shown, and the default font
 * size. When animation is requested, a Drawable.Callback tied to this view redraws frames and
 * schedules them on the view's handler.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.hermes.R;

/**
 * 封装表情的实现
 */

public class CSEmojiTextView extends AppCompatTextView {

  /**显示表情，默认显示*/
  private boolean showDrawable = true;
  /**显示gif表情，默认不显示*/
  private boolean showGif = false;
  /**设置表情默认值*/
  private int defaultTextSize;
  /**
   * Created lazily and kept between calls while animation is on; cleared to null otherwise.
   */
  private Drawable.Callback drawableCallback;
  private Context context;

  /**获取textView上文字的单位，默认是12sp*/
  private static final int[] textSizeAttrs = new int[]{
    android.R.attr.textSize
  };

  public CSEmojiTextView(Context context) {
    this(context, null, 0);
  }

  public CSEmojiTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CSEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    // Falls back to 12sp converted to pixels; the XML textSize replaces this value when it is
    // present.
    defaultTextSize =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,12,context.getResources().getDisplayMetrics());
    TypedArray a = context.obtainStyledAttributes(attrs, textSizeAttrs);
    defaultTextSize = a.getDimensionPixelSize(0, defaultTextSize);
    a.recycle();

    a = context.obtainStyledAttributes(attrs, R.styleable.CSEmojiTextView);
    showDrawable = a.getBoolean(R.styleable.CSEmojiTextView_emoji_show_drawable,true);
    showGif = a.getBoolean(R.styleable.CSEmojiTextView_emoji_show_gif,false);
    a.recycle();
  }

  /**
   *设置是否显示表情
   * @param showDrawable
   */
  public void setShowDrawable(boolean showDrawable) {
    this.showDrawable = showDrawable;
  }

  /**
   * 设置是否显示gif
   * @param showGif
   */
  public void setShowGif(boolean showGif) {
    this.showGif = showGif;
  }


  public void setEmojiText(String str) {
    setEmojiText(str, defaultTextSize, false);
  }

  public void setEmojiText(String str, int fontsize) {
    setEmojiText(str, fontsize, false);
  }

  /**
   * Null or empty input returns early and leaves the current text unchanged.
   */
  public void setEmojiText(String str, int fontsize, boolean animate) {
    if(str == null || str.length() == 0){
      return;
    }
    // With drawables off, the raw string is shown and no spannable is built.
    if(!showDrawable){
      super.setText(str);
      return;
    }
    // The animate argument overwrites showGif on every call, so the most recent call decides, not
    // the value from the setter or from XML.
    this.showGif = animate;

    if (showGif) {
      if (drawableCallback == null) {
        drawableCallback = new Drawable.Callback() {
          @Override
          public void invalidateDrawable(Drawable who) {
            invalidate();
          }

          @Override
          public void scheduleDrawable(Drawable who, Runnable what,
                                       long when) {
            // The callback gives an absolute uptime; it is turned into a delay, e.g. when = now +
            // 100 posts the frame after 100ms.
            postDelayed(what, when - SystemClock.uptimeMillis());
          }

          @Override
          public void unscheduleDrawable(Drawable who, Runnable what) {
            removeCallbacks(what);
          }
        };
      }
    } else {
      // No callback is passed when not animating.
      drawableCallback = null;
    }
    CSEmojiManager manager = CSEmojiManager.getInstance();
    super.setText(manager.buildSpannable(context, str, fontsize, drawableCallback));
  }
}
