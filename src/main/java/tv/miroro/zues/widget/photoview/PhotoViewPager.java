/*
 * Full-screen photo browser made of a pager of pictures, an "n/total" indicator and an extra
 * button that opens the save-picture dialog for the current picture. initView inflates the layout
 * once and wires the pager, the button and the indicator. It must run before setAdapter,
 * setCurrentItem or any page selection, which use those references. currentIndex is updated both
 * by page selection and by setCurrentItem, and it decides which picture the button acts on. After
 * a detach, the pager reference is looked up again on reattach.
 */
package tv.miroro.zues.widget.photoview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tv.miroro.zues.R;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class PhotoViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * Set once by initView and never cleared, which keeps the layout from being inflated twice.
     */
    private boolean inited = false;
    private List<String> picList;
    private int currentIndex = 0;
    private View rootView;
    private KasViewPager viewPager;
    private TextView indexView;
    private ItemClickListener itemClickListener;
    private BackClickListener backClickListener;
    private Context context;

    public PhotoViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PhotoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only an initialised view has the pager in its tree; rootView can be this because
        // initView inflated the layout directly into this view.
        if (inited && viewPager == null) {
            rootView = this;
            viewPager = (KasViewPager) findViewById(R.id.vp_photoview);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // inited is not reset, so initView will not inflate again after a detach; the references
        // are restored in onAttachedToWindow, and getAdapter returns null until then.
        rootView = null;
        viewPager = null;
    }

    @Override
    public void onPageSelected(int i) {
        currentIndex = i;
        if (!Utils.isEmpty(picList) && picList.size() > 1) {
            indexView.setVisibility(View.VISIBLE);
            // i + 1 is added before the string concatenation, so page 0 of 3 shows "1/3"; with one
            // picture or none the indicator is hidden.
            indexView.setText(i + 1 + "/" + picList.size());
        } else {
            indexView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public boolean isInited() {
        return inited;
    }

    public void initView(final Context context) {
        if (inited)
            return;
        inited = true;
        // With this as root, View.inflate attaches the layout and returns this view, so lp are
        // this view's own layout params, and they must already exist (from a parent or XML) before
        // this call.
        rootView = View.inflate(context, R.layout.zues_view_photoview, this);
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager = (KasViewPager) rootView.findViewById(R.id.vp_photoview);
        viewPager.addOnPageChangeListener(this);
        ((ImageView) rootView.findViewById(R.id.iv_extra)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size check keeps currentIndex inside the list; for example, index 2 with two
                // pictures does nothing. The item listener hears of the click before the dialog
                // opens. The context passed to initView has to be a FragmentActivity for the
                // dialog to be shown.
                if (picList != null && picList.size() > currentIndex) {
                    String picUrl = picList.get(currentIndex);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(picUrl);
                    }
                    if (!Utils.isEmpty(picUrl)) {
                        PicOperateDialog.newInstance(picUrl).show(((FragmentActivity) context).getSupportFragmentManager(), "picOperateDialog");
                    } else {
                        T.show(PhotoViewPager.this.context, PhotoViewPager.this.context.getString(R.string.zues_str_download_fail));
                    }

                }
            }
        });
        indexView = (TextView) rootView.findViewById(R.id.tv_pic_index);
    }

    public void setCurrentItem(int pos) {
        currentIndex = pos;
        // Updates the index and the indicator directly rather than relying only on the pager's
        // page-selected callback.
        viewPager.setCurrentItem(pos);
        updateIndicator(pos);
    }

    public PagerAdapter getAdapter() {
        if (viewPager != null) {
            return viewPager.getAdapter();
        }
        return null;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setPicList(List<String> picList) {
        this.picList = picList;
    }


    public boolean onBackPressed() {
        // Consumes the back press only while this view is on screen and a listener is set;
        // otherwise it returns false so the caller handles it.
        if (this.isShown() && backClickListener != null) {
            backClickListener.onBackClick();
            return true;
        }
        return false;
    }

    private void updateIndicator(int index) {
        if (!Utils.isEmpty(picList) && picList.size() > 1) {
            indexView.setVisibility(View.VISIBLE);
            indexView.setText(index + 1 + "/" + picList.size());
        } else {
            indexView.setVisibility(View.GONE);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setBackClickListner(BackClickListener listener) {
        this.backClickListener = listener;
    }

    public void setDownloadShow(boolean showDownload) {
        // Can only hide the button: true leaves it as it is, and before initView there is nothing
        // to hide.
        if (!showDownload && rootView != null)
            rootView.findViewById(R.id.iv_extra).setVisibility(GONE);
    }


    public interface ItemClickListener {
        public void onItemClick(String url);
    }

    public interface BackClickListener {
        public void onBackClick();
    }
}
