/*
 * Shows a bottom-anchored share dialog with a paged grid of platforms and custom logos. When the
 * share parameters carry a picture, a card lets the user share either the picture or the link.
 * onCreate reads the card settings and builds the item list, which the subclass's newAdapter
 * pages; onCreateView and onStart size the pager and window from that adapter. A platform or logo
 * choice stores its work in beforeFinish, and the private onDismiss runs it once before
 * dismissing.
 */
package cn.sharesdk.onekeyshare.themes.csdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.CSOnekeyShareDialog;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.themes.classic.IndicatorView;

import com.mob.tools.gui.MobViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import tv.miroro.hades.R;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

public abstract class CSDialogPage extends CSOnekeyShareDialog implements View.OnClickListener {
    private LinearLayout llPanel; // the panel layout
    private CSDialogPageAdapter adapter;
    private int panelPadding = 0;
    /**
     * Cancel button height in dp, converted to pixels in onStart.
     */
    private int cancelBtnHeight = 48;
    /**
     * Work chosen by the user; it is set just before onDismiss, which runs it once and clears it.
     */
    private Runnable beforeFinish;

    private CheckBox mCbPic;
    private CheckBox mCbUrl;
    private String mPicToShare;
    private String mImageUrl;
    private String mUrlDesc;
    private boolean mShowShareCard = false;
    private View mLlShareCard;
    /**
     * Card heights in dp. In portrait the card view keeps its layout height and this value only
     * feeds the window height; landscape uses its value for both.
     */
    private static int CARD_VIEW_PORTRAIT_HEIGHT = 202;
    private static int CARD_VIEW_LANDSCAPE_HEIGHT = 160;
    private Context mContext;
    private int mOrientation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for getContext and the dp conversions; it must be set before the resource lookup
        // on the next line.
        mContext = getActivity();
        panelPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.hades_page_share_dlg_margin_h);
        // Must run before the view is built, since onCreateView and onStart read mShowShareCard;
        // it also records the screen size in impl before newAdapter runs.
        checkShowShareCard();
        adapter = newAdapter(collectCells());
        // DialogFragment styles only take effect when set before onCreateDialog creates the
        // dialog.
        setStyle(STYLE_NO_TITLE, R.style.hades_sharedialog);
        mOrientation = getActivity().getResources().getConfiguration().orientation;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // A touch outside closes the dialog through the framework rather than the private
        // onDismiss, so event 2 is not logged for it.
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.hades_share_dialog_animation);
        }
        return dlg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout rootLayout = (FrameLayout) inflater.inflate(R.layout.hades_layout_dialog_page, container, false);
        llPanel = (LinearLayout) rootLayout.findViewById(R.id.ll_panel);
        // The card is inflated only when checkShowShareCard found a picture and the card has not
        // been inflated yet for this fragment.
        if (mShowShareCard && mLlShareCard == null) {
            initShareCard(rootLayout);
        }

        // 调整大小，初始化演示
        MobViewPager vpPage = (MobViewPager) rootLayout.findViewById(R.id.vp);
        vpPage.getLayoutParams().height = adapter.getPanelHeight();
        IndicatorView indicator = (IndicatorView) rootLayout.findViewById(R.id.indicator);
        indicator.setScreenCount(adapter.getCount());
        indicator.onScreenChange(0, 0);
        indicator.setBgColor(0xfff0f2f5);
        adapter.setIndicator(indicator);

        // 初始化adapter
        vpPage.setAdapter(adapter);

        TextView tvCancel = (TextView) rootLayout.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        return rootLayout;
    }

    /**
     * 是否显示分享图片/网页，默认不显示，传入 pic 时显示
     * 网页部分使用 imageUrl,title(text)
     */
    private void checkShowShareCard() {
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        impl.setScreenWidthPx(dm.widthPixels);
        impl.setScreenHeightPx(dm.heightPixels);

        HashMap<String, Object> shareParams =  getShareParamsMap();
        // With no share parameters or an empty pic, the card stays hidden and the fields below
        // stay null.
        if (shareParams != null){
            String pic = (String) shareParams.get("pic");
            if (!TextUtils.isEmpty(pic)) {
                mPicToShare = pic;
                mShowShareCard = true;

                mImageUrl = (String) shareParams.get("imageUrl");
                String title =  (String) shareParams.get("title");
                // The link description falls back to the text when the title is empty: title ""
                // and text "Hello" give "Hello".
                mUrlDesc = TextUtils.isEmpty(title) ? (String) shareParams.get("text") : title;
            }
        }
    }

    /**
     * 初始化分享卡片
     * @param rootView
     */
    private void initShareCard(View rootView) {
        // Inflating the stub replaces it with the card layout; in portrait the layout's own height
        // is kept.
        ViewStub stubShareCard = (ViewStub) rootView.findViewById(R.id.layout_share_card);
        mLlShareCard = stubShareCard.inflate();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLlShareCard.getLayoutParams().height = AppUtils.dp2px(getContext(), CARD_VIEW_LANDSCAPE_HEIGHT);
        }

        View vPic = mLlShareCard.findViewById(R.id.cv_pic);
        mCbPic = (CheckBox) mLlShareCard.findViewById(R.id.cb_pic);
        FrescoThumbnailView ftvPic = (FrescoThumbnailView) mLlShareCard.findViewById(R.id.ftv_pic);
        vPic.setOnClickListener(this);
        mCbPic.setOnClickListener(this);
        // The two checkboxes act as a radio pair: checking the picture unchecks the link, which in
        // turn fires the link listener with false.
        mCbPic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && mCbUrl.isChecked()) {
                    mCbUrl.setChecked(false);
                }
            }
        });
        ftvPic.loadViewIfNecessary(mPicToShare, R.color.hades_default_placeholder_bg, Resize.icon.b, Resize.icon.b);

        View vUrl = mLlShareCard.findViewById(R.id.cv_url);
        mCbUrl = (CheckBox) mLlShareCard.findViewById(R.id.cb_url);
        FrescoThumbnailView ftvUrl = (FrescoThumbnailView) mLlShareCard.findViewById(R.id.ftv_url);
        TextView tvUrlDesc = (TextView) mLlShareCard.findViewById(R.id.tv_url_desc);
        vUrl.setOnClickListener(this);
        mCbUrl.setOnClickListener(this);
        mCbUrl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && mCbPic.isChecked()) {
                    mCbPic.setChecked(false);
                }
                // Custom logos are shown only while the link is chosen; unchecking it, whether
                // directly or by choosing the picture, passes false.
                if (mShowShareCard) {
                    adapter.setShowCustomLogo(isChecked);
                }
            }
        });
        ftvUrl.loadViewIfNecessary(mImageUrl, R.color.hades_default_placeholder_bg, Resize.icon.b, Resize.icon.b);
        tvUrlDesc.setText(mUrlDesc);
    }

    @Override
    public void onStart() {
        super.onStart();

        // 计算整体的高度，调整dlg大小
        Dialog dlg = getDialog();
        Window window = dlg.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Window height sums the panel, the cancel button, a further 42dp, the adapter's
            // bottom height when there is more than one page, and the card. Example at density 2
            // with a 537px panel, one page and a portrait card: 537 + 96 + 84 + 404 = 1121px.
            lp.height = adapter.getPanelHeight() + AppUtils.dp2px(mContext, cancelBtnHeight)
                    + AppUtils.dp2px(mContext, 42.0F);
            if (adapter.getCount() > 1) {
                lp.height += adapter.getBottomHeight();
            }
            if (mShowShareCard) {
                int cardHeight = mOrientation == Configuration.ORIENTATION_LANDSCAPE ? CARD_VIEW_LANDSCAPE_HEIGHT : CARD_VIEW_PORTRAIT_HEIGHT;
                lp.height += AppUtils.dp2px(mContext, cardHeight);
            }
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    protected abstract CSDialogPageAdapter newAdapter(ArrayList<Object> plats);

    /**
     * Builds the item list: each platform ShareSDK reports, minus those whose name is a key in the
     * hidden map, plus the custom logos. Logos marked top go to the front in their own order, and
     * the rest go to the end; platforms P1, P2 and logos A (top), B, C (top) give A, C, P1, P2, B.
     */
    protected ArrayList<Object> collectCells() {
        ArrayList<Object> platforms = new ArrayList<Object>();
        Platform[] allPlatforms = ShareSDK.getPlatformList();
        // A null platform list or null hidden map is treated as empty.
        if (allPlatforms == null) {
            allPlatforms = new Platform[0];
        }

        HashMap<String, String> hiddenPlatforms = getHiddenPlatforms();
        if (hiddenPlatforms == null) {
            hiddenPlatforms = new HashMap<String, String>();
        }
        int plen = allPlatforms.length;
        for (int i = 0; i < plen; i++) {
            if (!hiddenPlatforms.containsKey(allPlatforms[i].getName())) {
                platforms.add(allPlatforms[i]);
            }
        }

        ArrayList<CustomerLogo> customers = getCustomerLogos();
        if (customers != null && customers.size() > 0) {
            int index = 0;
            for (int i = 0; i < customers.size(); i++) {
                if (customers.get(i).top) {
                    platforms.add(index ++, customers.get(i));
                } else {
                    platforms.add(customers.get(i));
                }
            }
        }

        return platforms;
    }

    /**
     * Stores the share for the chosen platform and runs it at once through onDismiss, which then
     * dismisses the dialog.
     */
    public final void showEditPage(final Platform platform) {
        beforeFinish = new Runnable() {
            public void run() {
                boolean silent = isSilent();
                boolean customerPlat = platform instanceof CustomPlatform;
                boolean useClientToShare = isUseClientToShare(platform);
                // Silent mode, a custom platform, or sharing through the platform's own client
                // skips the edit page and shares directly.
                if (silent || customerPlat || useClientToShare) {
                    // When the picture is chosen on the card, the link and text fields are removed
                    // and imageUrl is set to the picture, so only the image is shared.
                    if (mShowShareCard && mCbPic != null && mCbPic.isChecked()) {
                        getShareParamsMap().remove("url");
                        getShareParamsMap().remove("text");
                        getShareParamsMap().remove("title");
                        getShareParamsMap().remove("titleUrl");
                        getShareParamsMap().put("imageUrl", mPicToShare);
                    }

                    shareSilently(platform);
                } else {
                    Platform.ShareParams sp = formateShareData(platform);
                    // No share data means no edit page, but the dialog is still dismissed after
                    // this returns.
                    if (sp == null) {
                        return;
                    }
                    ShareSDK.logDemoEvent(3, null);
                    if (getCustomizeCallback() != null) {
                        getCustomizeCallback().onShare(platform, sp);
                    }
                    impl.showEditPage(mContext, platform, sp);
                }
            }
        };
        onDismiss();
    }

    /**
     * Runs the logo's click listener, then its copy listener with whether the picture is chosen
     * and the picture address. Both run inside onDismiss, before the dialog closes.
     */
    public final void performCustomLogoClick(final View view, final CustomerLogo logo) {
        beforeFinish = new Runnable() {
            public void run() {
                if (logo.listener != null) {
                    logo.listener.onClick(view);
                }
                if (logo.copyListener != null) {
                    logo.copyListener.onClick(view, mShowShareCard && mCbPic != null && mCbPic.isChecked(), mPicToShare);
                }
            }
        };
        onDismiss();
    }

    /**
     * Forwards the text to the feedback listener with false and null, and does nothing when no
     * listener is set.
     */
    public final void performFeedback(String text) {
        if (getFeedbackListner() != null) {
            getFeedbackListner().onFeedback(text, false, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            onDismiss();
        } else if (id == R.id.cv_pic || id == R.id.cb_pic) {
            // Tapping the card or its checkbox only ever checks it. A tap on a checked box
            // unchecks it first, then performClick here checks it again, so a choice is cleared
            // only by picking the other one.
            if (mCbPic != null) {
                if (!mCbPic.isChecked()) {
                    mCbPic.performClick();
                }
            }
        } else if (id == R.id.cv_url || id == R.id.cb_url) {
            if (mCbUrl != null) {
                if (!mCbUrl.isChecked()) {
                    mCbUrl.performClick();
                }
            }
        }
    }

    private void onDismiss() {
        // With no pending work, the dialog closed without a choice, so event 2 is logged instead.
        if (beforeFinish == null) {
            ShareSDK.logDemoEvent(2, null);
        } else {
            beforeFinish.run();
            // Cleared so a later dismissal does not repeat the share.
            beforeFinish = null;
        }

        dismiss();
    }

    /**
     * Returns the activity cached in onCreate, so it is null before onCreate runs.
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    public boolean isShowShareCard() {
        return mShowShareCard;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the dialog also finishes a host activity whose class name contains
        // DesktopShareActivity.
        if (getActivity().getClass().getSimpleName().contains("DesktopShareActivity")) {
            getActivity().finish();
        }
    }
}
