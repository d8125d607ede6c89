/*
 * Shows an image message inside a bubble-shaped thumbnail whose pixel size is derived from the
 * image's recorded width and height. viewType 11 inflates the "to" layout and 12 the "from"
 * layout. Only rows with isFromSender false show upload progress and a resend button, driven by
 * the body's mState at bind time and by an IMMessageListener set on the message. Tapping the image
 * gathers image URLs from every adapter message and opens them in the Activity's PhotoViewPager at
 * this image's index. Size limits, bubble parameters and failure drawables are static and shared
 * by all rows.
 */
package tv.miroro.athena.widget.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.IMMessageListener;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.utils.FailureDrawable;
import tv.miroro.internal.core.utils.UriUtils;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.processor.BubbleParams;
import tv.miroro.zues.widget.photoview.PhotoViewAdapter;
import tv.miroro.zues.widget.photoview.PhotoViewPager;
import tv.miroro.zues.widget.photoview.ZoomHelper;

/**
 * 图片消息ListView Row
 *
 */
public class ImageMessageRow extends BaseMessageRow implements View.OnClickListener {

    /**
     * Both limits start at 0 and are set once, in pixels, by the first computeImageSize call,
     * using that row's context.
     */
    private static int maxImageSize;// 图片显示最大边尺寸
    private static int minImageSize;// 图片显示最小边尺寸

    private FrescoThumbnailView contentImage;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView resendView;

    // 预览时把所有图片的URI存储起来
    private List<String> imageUrls = new ArrayList<>();
    /**
     * previewUrls has one entry per adapter message, with an empty string for each non-image
     * message, while imageUrls holds only images. collectImageUrls rebuilds both on each preview
     * tap.
     */
    private List<String> previewUrls = new ArrayList<>();
    private ZoomHelper zoomHelper;
    /**
     * Position of this row's image within imageUrls, used as the pager's starting page.
     */
    private int currentIndex = 0;
    /**
     * Display size in pixels, set by computeImageSize on each bind and also read by
     * collectImageUrls.
     */
    private int imageWidth;
    private int imageHeight;
    private boolean isFromSender;// 是否是发送方

    private static BubbleParams fromBubbleParams;
    private static BubbleParams toBubbleParams;
    /**
     * Weak references let the cached failure drawables be garbage-collected; createFailureDrawable
     * rebuilds one when its reference is empty.
     */
    private static WeakReference<FailureDrawable> fromFailureDrawable;
    private static WeakReference<FailureDrawable> toFailureDrawable;

    public ImageMessageRow(Context context, int viewType) {
        super(context, viewType);
        // Bubble parameters are filled only once across all instances. They are set after
        // initView, but are first read in loadImage during binding.
        initFromBubbleParams();
        initToBubbleParams();
    }

    @Override
    public void initView(int viewType) {
        int res = -1;
        // Only viewType 11 and 12 inflate a layout; with any other value the view fields stay
        // null. 11 selects the "to" layout with isFromSender false, which is the branch that shows
        // the progress and resend controls.
        if (viewType == 11) {
            res = R.layout.im_item_message_image_to;
            isFromSender = false;
        } else if (viewType == 12) {
            res = R.layout.im_item_message_image_from;
            isFromSender = true;
        }
        if (res == -1) {
            return;
        }
        LayoutInflater.from(mContext).inflate(res, this, true);
        mTime = (TextView) findViewById(R.id.tv_time);
        mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
        mNickName = (TextView) findViewById(R.id.tv_nickname);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        resendView = (ImageView) findViewById(R.id.iv_resend);
        contentImage = (FrescoThumbnailView) findViewById(R.id.msg_content);
        contentImage.setAnim(true);
        contentImage.setAutoRotated(true);

        // R.id.msg_content is the same view as contentImage; onClick tells the two clickable views
        // apart by id.
        findViewById(R.id.msg_content).setOnClickListener(this);
        resendView.setOnClickListener(this);
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }

        ImageMessageBody messageBody = (ImageMessageBody) mMessage.mMessageBody;
        // The size is computed first because the layout params and the failure drawable both use
        // imageWidth and imageHeight.
        computeImageSize(messageBody.mWidth, messageBody.mHeight);
        contentImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        contentImage.setProgressBarDrawable(
                ContextCompat.getDrawable(mContext, R.drawable.im_fresco_loading_progress));

        // The same sized failure drawable serves as both the retry image and the failure image.
        Drawable failureDrawable = createFailureDrawable(imageWidth, imageHeight, isFromSender);
        contentImage.setRetryImage(failureDrawable);
        contentImage.setFailureImage(failureDrawable);

        // Rows with isFromSender true hide all progress and resend views and register no listener.
        if (isFromSender) {
            String url = messageBody.mLocalPath;
            loadImage(url, messageBody.mThumbnailUrl, imageWidth, imageHeight, isFromSender);
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);
        } else {
            // The listener captures this row's views. Since rows are recycled, callbacks from a
            // message the row no longer shows are ignored.
            final Object boundMessage = mMessage;
            mMessage.setListener(new IMMessageListener() {
                @Override
                public void onListRefreshed() {
                    if (mMessage != boundMessage) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    if (resendView != null) {
                        resendView.setVisibility(GONE);
                    }
                }

                // Each percent update shows the progress views with text such as "42%" for 42, and
                // hides the resend button.
                @Override
                public void onListItemChanged(int percent) {
                    if (mMessage != boundMessage) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(VISIBLE);
                        progressText.setText(percent + "%");
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    if (resendView != null) {
                        resendView.setVisibility(GONE);
                    }
                }

                @Override
                public void onListCleared() {
                    if (mMessage != boundMessage) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                    if (resendView != null) {
                        resendView.setVisibility(GONE);
                    }
                }

                // onListCleared hides all three views, whereas this callback leaves only the
                // resend button visible.
                @Override
                public void onListItemRemoved(int position) {
                    if (mMessage != boundMessage) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                    if (resendView != null) {
                        resendView.setVisibility(VISIBLE);
                    }
                }
            });

            String url = messageBody.mLocalPath;
            loadImage(url, messageBody.mThumbnailUrl, imageWidth, imageHeight, isFromSender);

            // 根据发送状态显示进度或重发按钮
            if (messageBody.mState == 1) {
                progressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                resendView.setVisibility(View.GONE);
            } else if (messageBody.mState == 2) {
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                resendView.setVisibility(View.GONE);
            } else if (messageBody.mState == 3) {
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadImage(String localImgUrl, String thumbnailUrl, int width, int height, boolean isFromSender) {
        // The bubble parameters select the side-specific border and bubble drawables applied to
        // the loaded image.
        contentImage.setBubbleBgRes(isFromSender ? fromBubbleParams : toBubbleParams);
        try {
            // Prefers the local file and otherwise falls back to the thumbnail URL. A null path
            // also falls back to the thumbnail URL.
            if (localImgUrl != null && new File(localImgUrl).exists()) {
                contentImage.loadViewIfNecessary(UriUtils.getFileUri(localImgUrl), android.R.color.transparent, width, height);
            } else {
                contentImage.loadViewIfNecessary(thumbnailUrl, android.R.color.transparent, width, height);
            }
        } catch (Exception e) {
            // 暂无异常处理
        }
    }

    @Override
    public void onClick(View v) {
        // Preview needs at least one image URL; an empty list returns before the pager is touched.
        if (v.getId() == R.id.msg_content) {// 图片预览
            collectImageUrls();
            if (imageUrls.isEmpty()) {
                return;
            }

            // mContext must be an Activity whose layout contains R.id.expand_image and
            // R.id.rlRoot.
            final PhotoViewPager pager = (PhotoViewPager) ((Activity) mContext).findViewById(R.id.expand_image);
            // The pager is initialised once and reused by later taps.
            if (!pager.isInited()) {
                pager.initView(mContext);
            }
            // The back callback delegates to the current page view's performViewClick.
            pager.setBackClickListner(new PhotoViewPager.BackClickListener() {
                @Override
                public void onBackClick() {
                    PhotoViewAdapter adapter = (PhotoViewAdapter) pager.getAdapter();
                    adapter.getCurrentView().performViewClick();
                }
            });
            View rlRoot = ((Activity) mContext).findViewById(R.id.rlRoot);
            if (rlRoot == null || pager == null) {
                return;
            }
            // A new ZoomHelper is created on each tap with this row as the source view. The pager
            // then opens at the currentIndex computed by collectImageUrls.
            zoomHelper = new ZoomHelper(rlRoot, pager);
            zoomHelper.setSourceView(this);
            PhotoViewAdapter adapter = new PhotoViewAdapter(zoomHelper, mContext, imageUrls, previewUrls);
            pager.setAdapter(adapter);
            pager.setPicList(imageUrls);
            pager.setCurrentItem(currentIndex);
        } else if (v.getId() == R.id.iv_resend) {// 重发图片消息
            // The resend button is hidden before the same KasImMessage is handed back to
            // ChatManager.sendImage.
            resendView.setVisibility(View.GONE);
            ChatManager.getInstance().sendImage(mMessage);
        }
    }

    /**
     * 收集全部图片Url，存入成员变量
     */
    private void collectImageUrls() {
        // Both lists are cleared so that repeated taps do not append duplicates.
        imageUrls.clear();
        previewUrls.clear();
        // index counts image messages only and starts at -1, so the first image gets 0. For
        // example, messages [text, image A, text, image B] with this row showing B give imageUrls
        // [A, B], previewUrls ["", A, "", B] and currentIndex 1.
        int index = -1;
        for (KasImMessage message : (List<KasImMessage>) mAdapter.getMessages()) {
            if (message.mMessageBody instanceof ImageMessageBody) {
                index++;
                ImageMessageBody messageBody = (ImageMessageBody) message.mMessageBody;
                // Bodies are compared by reference to find this row's own image.
                if (messageBody == mMessage.mMessageBody) {
                    currentIndex = index;
                }
                // An existing local file goes into both lists as a file URI.
                if (!Utils.isEmpty(messageBody.mLocalPath) && new File(messageBody.mLocalPath).exists()) {// 从本地获取
                    imageUrls.add(UriUtils.getFileUri(messageBody.mLocalPath));
                    previewUrls.add(UriUtils.getFileUri(messageBody.mLocalPath));
                } else {// 从网络获取
                    // The size test reads this row's imageWidth and imageHeight, not the looped
                    // message's, so the same URL choice applies to every remote image. When a side
                    // equals minImageSize, the origin URL is tried first, then the normal URL,
                    // then the thumbnail; otherwise the normal URL, then the thumbnail.
                    if (imageHeight == minImageSize || imageWidth == minImageSize) {// 太小的图片取更大尺寸
                        if (!Utils.isEmpty(messageBody.mOriginUrl)) {
                            imageUrls.add(messageBody.mOriginUrl);
                            previewUrls.add(messageBody.mOriginUrl);
                        } else if (!Utils.isEmpty(messageBody.mNormalUrl)) {
                            imageUrls.add(messageBody.mNormalUrl);
                            previewUrls.add(messageBody.mNormalUrl);
                        } else {
                            imageUrls.add(messageBody.mThumbnailUrl);
                            previewUrls.add(messageBody.mThumbnailUrl);
                        }
                    } else {
                        if (!Utils.isEmpty(messageBody.mNormalUrl)) {
                            imageUrls.add(messageBody.mNormalUrl);
                            previewUrls.add(messageBody.mNormalUrl);
                        } else {
                            imageUrls.add(messageBody.mThumbnailUrl);
                            previewUrls.add(messageBody.mThumbnailUrl);
                        }
                    }
                }
            } else {
                // The empty placeholder keeps previewUrls aligned with adapter positions.
                previewUrls.add("");
            }
        }
    }

    /**
     * 计算图片显示尺寸
     *
     * @param imageW 图片实际尺寸宽
     * @param imageH 图片实际尺寸高
     */
    private void computeImageSize(int imageW, int imageH) {
        // The limits are 140dp and 45dp converted to pixels on first use.
        if (maxImageSize == 0) {
            maxImageSize = AppUtils.dp2px(mContext, 140.0F);
        }
        if (minImageSize == 0) {
            minImageSize = AppUtils.dp2px(mContext, 45.0F);
        }

        // The longer side, or the width for a square, is set to maxImageSize and the other side is
        // scaled by the aspect ratio, then raised to minImageSize if smaller, which changes the
        // ratio of very thin images. Example with max 420 px and min 135 px: 800x400 gives
        // 420x210; 1000x100 gives 420x42, raised to 420x135; 300x900 gives 140x420.
        if (imageW != 0 && imageH != 0) {
            // 根据实际尺寸计算宽高
            if (imageW >= imageH) {// 宽图
                imageWidth = maxImageSize;
                imageHeight = (int) (imageWidth * 1.0 * imageH / imageW);
                if (imageHeight < minImageSize) {
                    imageHeight = minImageSize;
                }
            } else {// 长图
                imageHeight = maxImageSize;
                imageWidth = (int) (imageHeight * 1.0 * imageW / imageH);
                if (imageWidth < minImageSize) {
                    imageWidth = minImageSize;
                }
            }
        } else {// 宽高未知时使用最大尺寸
            // If either recorded dimension is 0, the image is shown as a maxImageSize square.
            imageWidth = imageHeight = ImageMessageRow.maxImageSize;
        }
    }

    private Drawable createFailureDrawable(int width, int height, boolean isFromSender) {
        // A live cached drawable for the same side is copied through its constant state and given
        // this row's bounds.
        WeakReference<FailureDrawable> ref = isFromSender ? fromFailureDrawable : toFailureDrawable;
        if (ref != null && ref.get() != null) {
            Drawable drawable = ref.get().getConstantState().newDrawable();
            drawable.setBounds(new Rect(0, 0, width, height));
            return drawable;
        }

        // Otherwise, the side-specific nine-patch bubble and the default image icon are decoded
        // from application resources and combined with 5dp padding. The result is cached weakly
        // for that side before a copy is returned.
        Bitmap bubbleBitmap = BitmapFactory.decodeResource(Utils.getAppContext().getResources(),
                isFromSender ? R.drawable.im_message_from_failure_bg : R.drawable.im_message_to_failure_bg);
        NinePatch bubbleBg = new NinePatch(bubbleBitmap, bubbleBitmap.getNinePatchChunk(), null);
        Bitmap iconBitmap = BitmapFactory.decodeResource(Utils.getAppContext().getResources(), R.drawable.im_image_send_default);
        int padding = AppUtils.dp2px(mContext, 5.0F);
        FailureDrawable failureDrawable = new FailureDrawable(bubbleBg, iconBitmap, padding, isFromSender);
        if (isFromSender) {
            fromFailureDrawable = new WeakReference<>(failureDrawable);
        } else {
            toFailureDrawable = new WeakReference<>(failureDrawable);
        }

        Drawable drawable = failureDrawable.getConstantState().newDrawable();
        drawable.setBounds(new Rect(0, 0, width, height));
        return drawable;
    }

    /**
     * 初始化圆角属性,对方气泡
     */
    private void initFromBubbleParams() {
        // Filled once with the border and bubble drawables for the from side, and tagged "from".
        if (fromBubbleParams == null) {
            fromBubbleParams = new BubbleParams();
            fromBubbleParams.borderBottomLeft = R.drawable.im_border_bottom_left;
            fromBubbleParams.borderBottomRight = R.drawable.im_border_bottom_right;
            fromBubbleParams.borderLeft = R.drawable.im_border_left;
            fromBubbleParams.borderRight = R.drawable.im_border_right;
            fromBubbleParams.borderTopLeft = R.drawable.im_border_top_left;
            fromBubbleParams.borderTopRight = R.drawable.im_border_top_right;
            fromBubbleParams.borderTop = R.drawable.im_border_topbottom;
            fromBubbleParams.borderBottom = R.drawable.im_border_topbottom;

            fromBubbleParams.bubbleBottomLeft = R.drawable.im_bubble_bottom_left;
            fromBubbleParams.bubbleBottomRight = R.drawable.im_bubble_bottom_right;
            fromBubbleParams.bubbleLeft = R.drawable.im_bubble_left;
            fromBubbleParams.bubbleRight = R.drawable.im_bubble_right;
            fromBubbleParams.bubbleTopLeft = R.drawable.im_bubble_top_left;
            fromBubbleParams.bubbleTopRight = R.drawable.im_bubble_top_right;

            fromBubbleParams.tag = "from";
        }
    }

    /**
     * 初始化圆角属性,自己的气泡
     */
    private void initToBubbleParams() {
        // Same as the from set, but with the right-side drawables and tagged "to".
        if (toBubbleParams == null) {
            toBubbleParams = new BubbleParams();
            toBubbleParams.borderBottomLeft = R.drawable.im_right_border_bottom_left;
            toBubbleParams.borderBottomRight = R.drawable.im_right_border_bottom_right;
            toBubbleParams.borderLeft = R.drawable.im_right_border_left;
            toBubbleParams.borderRight = R.drawable.im_right_border_right;
            toBubbleParams.borderTopLeft = R.drawable.im_right_border_top_left;
            toBubbleParams.borderTopRight = R.drawable.im_right_border_top_right;
            toBubbleParams.borderTop = R.drawable.im_right_border_topbottom;
            toBubbleParams.borderBottom = R.drawable.im_right_border_topbottom;

            toBubbleParams.bubbleBottomLeft = R.drawable.im_right_bubble_bottom_left;
            toBubbleParams.bubbleBottomRight = R.drawable.im_right_bubble_bottom_right;
            toBubbleParams.bubbleLeft = R.drawable.im_right_bubble_left;
            toBubbleParams.bubbleRight = R.drawable.im_right_bubble_right;
            toBubbleParams.bubbleTopLeft = R.drawable.im_right_bubble_top_left;
            toBubbleParams.bubbleTopRight = R.drawable.im_right_bubble_top_right;

            toBubbleParams.tag = "to";
        }
    }

}
