/*
 * Fragment for one pager page that shows its emojis from the argument bundle in a GridView with 5
 * or 6 columns. A click is forwarded to the listener unless the item is a "space" entry. A long
 * press opens a popup preview above the cell and posts ViewpagerScrollEvent(false) to lock the
 * pager. Dragging then moves the preview to whichever emoji is under the finger. Lifting or
 * cancelling dismisses the popup and posts true. The popup is built lazily and released on
 * dismiss.
 */
package tv.miroro.hermes.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.event.ViewpagerScrollEvent;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.model.Emojicon;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;

/**
 * 每页填充表情的fragment
 */

public class EmojiFragment extends Fragment {
  private ArrayList<Emojicon> emojis;
  private EmojiClickListener clickListener;
  private Context context;
  private PopupWindow popupWindow;
  private int popupWidth;
  private int popupHeight;
  /**
   * A value of −1 means no preview is active; drag tracking runs only after showPreview sets this.
   */
  private int pressedPosition = -1;
  private Rect hitRect;
  private ImageView popupImage;
  private TextView popupDescView;
  private int screenWidth;
  private EmojiOptions options;
  /**
   * 是否是大表情
   */
  private boolean bigStyle;

  /**
   * An empty public constructor lets the framework re-create the fragment, which then reloads its
   * data from the arguments.
   */
  public EmojiFragment() {
  }

  /**
   * @param emojis 表情分类
   * @return
   */
  public static EmojiFragment newInstance(ArrayList<Emojicon> emojis, EmojiOptions options) {
    EmojiFragment fragment = new EmojiFragment();
    Bundle args = new Bundle();
    args.putSerializable("bundle_key", emojis);
    args.putParcelable("displayOptions", options);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    context = getActivity();
    return inflater.inflate(R.layout.hermes_emoji_icon_container, container, false);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final GridView gridView = (GridView) view.findViewById(R.id.emoji_gridView);
    Bundle bundle = getArguments();
    if (bundle != null) {
      emojis = (ArrayList<Emojicon>) bundle.getSerializable("bundle_key");
      options = bundle.getParcelable("displayOptions");
    }

    if (emojis != null && emojis.size() > 0) {
      Emojicon emojicon = emojis.get(0);

      // The style comes from the first emoji, matching the rule EmojViewPager uses to split pages.
      bigStyle = "1".equals(emojicon.mType) || "2".equals(emojicon.mType);

      if (bigStyle) {
        gridView.setNumColumns(CSEmojiLayout.COLUM_COUNT_BIG);
      } else {
        gridView.setNumColumns(CSEmojiLayout.COLUM_COUNT_NORMAL);
      }

      EmojiAdapter adapter = new EmojiAdapter(getActivity(), emojis, bigStyle);
      gridView.setAdapter(adapter);
    }

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long idd) {
        Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
        // "space" items are ignored; backspace and real emojis reach the listener.
        if (emojicon != null && !emojicon.mEmojiStr.equals("space") && clickListener != null) {
          clickListener.onEmojiClick(emojicon);
        }
      }
    });

    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long idd) {
        // Returning true consumes the long press, so no item click follows it.
        showPreview(view, position);
        /**长按之后拦截事件，不允许ViewPager切换*/
        BusProvider.post(new ViewpagerScrollEvent(false));
        return true;
      }
    });

    gridView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the grid still receives the event for its own click and long-press
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          pressedPosition = -1;
          dismissPreview();
          /**不再拦截ViewPager的滑动事件*/
          BusProvider.post(new ViewpagerScrollEvent(true));
          return false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
          if (pressedPosition == -1) {
            return false;
          }

          int x = (int) event.getX();
          int y = (int) event.getY();

          // pointToPosition returns −1 when the point is between cells or outside them.
          int position = gridView.pointToPosition(x, y);
          if (position == -1) {
            return false;
          }

          if (position == pressedPosition) {
            return false;
          }

          if (position >= 0 && position <= emojis.size()) {
            Emojicon emojicon = emojis.get(position);
            // Items without an animated drawable, such as padding and backspace, are not
            // previewed.
            if (emojicon.mDrawableId == 0) {
              return false;
            }

            View target = null;
            if (hitRect == null) {
              hitRect = new Rect();
            }
            // Finds the visible child whose hit rect, in grid coordinates, contains the touch
            // point; hitRect is reused between moves.
            for (int i = 0; i < gridView.getChildCount(); i++) {
              View child = gridView.getChildAt(i);
              if (child.getVisibility() != View.VISIBLE) {
                continue;
              }

              child.getHitRect(hitRect);

              if (hitRect.contains(x, y)) {
                target = child;
                break;
              }
            }

            if (target != null) {
              pressedPosition = position;
              showPreview(target, position);
            }

            return false;
          } else {
            return false;
          }
        }
        return false;
      }
    });
  }

  public void setClickListener(EmojiClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * Builds the popup only when none exists; dismissPreview clears it, so each long press rebuilds
   * it with sizes for the current style.
   */
  private void initPopup() {
    if (popupWindow != null) {
      return;
    }

    // The popup is 86×93dp in big style and 73×80dp in normal style.
    int previewWidth = bigStyle ? 86 : 73;
    int previewHeight = bigStyle ? 93 : 80;
    //初始化宽高
    popupWidth = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, previewWidth, context);
    popupHeight = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, previewHeight, context);
    screenWidth = AppUtils.getScreenSize(context).x;

    View view = LayoutInflater.from(context).inflate(R.layout.hermes_emoji_icon_popwindow, null);
    popupImage = (ImageView) view.findViewById(R.id.iv_emoji);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popupImage.getLayoutParams();
    int size = bigStyle ? 60 : 47;
    params.width = params.height = AppUtils.dp2px(context, size);
    popupDescView = (TextView) view.findViewById(R.id.tv_emoji_desc);

    popupWindow = new PopupWindow(view, popupWidth, popupHeight);
    popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.hermes_emoji_icon_popwindow_bg));
    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(true);
  }

  private void showPreview(View v, int position) {
    // Rejects a null view or an out-of-range position before touching the list.
    if (v == null || position < 0 || position >= emojis.size()) {
      return;
    }
    Emojicon emojicon = emojis.get(position);
    if (emojicon.mDrawableId == 0) {
      return;
    }

    initPopup();

    pressedPosition = position;


    // Centers the popup over the cell. For example, a cell at x = 100 that is 120px wide, with a
    // 219px popup, gives 100 − 49 = 51.
    int[] location = new int[2];
    v.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];
    int margin = 0;
    if (popupWidth >= v.getWidth()) {
      margin = (popupWidth - v.getWidth()) / 2;
      margin = x - margin;
    } else {
      margin = (v.getWidth() - popupWidth) / 2;
      margin = x + margin;
    }

    // Clamps the popup to stay 8dp inside the left and right screen edges.
    if (margin <= 0) {
      margin = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context);
    }

    if (margin >= (screenWidth - popupWidth)) {
      margin = screenWidth - popupWidth - (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context);
    }

    // Places the popup above the cell by its own height plus 15dp.
    y = y - popupHeight - (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context);

    if (popupImage != null) {
      Drawable drawable = null;
      // Static art is used only when options exist and turn gif off; null options fall through to
      // a GifDrawable.
      if (options != null && !options.gifEnabled) {
        drawable = ContextCompat.getDrawable(context, emojicon.mStaticDrawableId);
      } else {
        drawable = GifDrawable.createFromResource(context.getResources(), emojicon.mDrawableId);
      }
      if (drawable != null) {
        popupImage.setImageDrawable(drawable);
      }
    }

    if (popupDescView != null) {
      if (!Utils.isEmpty(emojicon.mDesc)) {
        popupDescView.setVisibility(View.VISIBLE);
        popupDescView.setText(emojicon.mDesc);
      } else {
        popupDescView.setVisibility(View.GONE);
      }
    }

    if (!popupWindow.isShowing()) {
      popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, margin, y);
    } else {
      // An open popup is moved; −1 for width and height keeps its current size.
      popupWindow.update(margin, y, -1, -1);
    }
  }

  private void dismissPreview() {
    if (popupWindow != null) {
      popupWindow.dismiss();
      // Releasing the window and its views forces initPopup to rebuild them on the next preview.
      popupWindow = null;
      popupImage = null;
      popupDescView = null;
    }
  }
}
