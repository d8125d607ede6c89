/*
 * ArrayAdapter that fills one page grid with emoji cells. Each constructor recomputes shared
 * paddings from the screen width, so 6 normal or 5 big icons spread across the row. getView sizes
 * the icon for the style, shows the description text only in big style, and sets an image and a
 * background only for items that have a static drawable.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tv.miroro.hermes.R;
import tv.miroro.hermes.model.Emojicon;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.utils.ViewHolder;

/**
 * 加载表情的adapter
 */

class EmojiAdapter extends ArrayAdapter<Emojicon> {

  private boolean bigStyle;
  /**
   * These paddings are static and shared by all instances; every constructor overwrites them with
   * values from the current screen width.
   */
  private static int normalPadding = 20;
  private static int bigPadding = 20;
  private static final int maxVerticalPadding = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Utils.getContext());
  private static final int normalIconSize = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, Utils.getContext());
  private static final int bigIconSize = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, Utils.getContext());

  EmojiAdapter(Context context, List<Emojicon> data, boolean big) {
    super(context, R.layout.hermes_emoji_icon, data);
    bigStyle = big;
    Point point = AppUtils.getScreenSize(context);
    // Example at 3x density on a 1080px screen: 10dp = 30px and 32dp = 96px, so (1080−60−576)/6/2
    // = 37. For big icons of 141px, (1080−60−705)/5/2 = 31 after integer division.
    normalPadding = (point.x - maxVerticalPadding * 2 - normalIconSize * 6) / 6 / 2; //间距 = (屏幕宽度 - 两侧边距 - 表情大小 * 每行表情数) / 每行表情数 / 2
    bigPadding = (point.x - maxVerticalPadding * 2 - bigIconSize * 5) / 5 / 2;
  }

  @Override
  public long getItemId(int position) {
    // Every item reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hermes_emoji_icon, parent, false);
    }

    int paddingHorizontal = bigStyle ? bigPadding : normalPadding;
    // Vertical padding is the horizontal padding capped at maxVerticalPadding; in the example
    // above, 37 becomes 30.
    int paddingVertical = paddingHorizontal > maxVerticalPadding ? maxVerticalPadding : paddingHorizontal;
    convertView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);


    ImageView imageView = (ImageView) ViewHolder.get(convertView, android.R.id.icon);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
    if (bigStyle) {
      params.width = bigIconSize;
      params.height = bigIconSize;
    } else {
      params.width = normalIconSize;
      params.height = normalIconSize;
    }
    TextView textView = (TextView) ViewHolder.get(convertView, R.id.tv_content);
    textView.setVisibility(bigStyle ? View.VISIBLE : View.GONE);
    Emojicon emojicon = getItem(position);
    // Items without a static drawable, such as the "space" padding entries, get no background.
    if (emojicon != null && emojicon.mStaticDrawableId > 0) {
      imageView.setImageResource(emojicon.mStaticDrawableId);
      textView.setText(emojicon.mDesc);
      convertView.setBackgroundResource(R.drawable.hermes_emoji_icon_background);
    } else {
      convertView.setBackgroundResource(0);
    }

    return convertView;
  }
}
