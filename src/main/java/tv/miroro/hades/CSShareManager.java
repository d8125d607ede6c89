/*
 * Builds and shows a one-key share panel for a ShareInfo, putting its title, link, text and image
 * URL into the theme's parameter map. Platform results pass through a chain:
 * LoggingPlatformListener logs failures and cancels, then ForwardingPlatformListener hands each
 * event to the caller's listener. Three custom cells are added to the theme's logo list in this
 * order: copy link, screenshot, report. The screenshot cell calls back into shareScreenshot, which
 * needs an Activity context and Lollipop or later. It then runs CSScreenCapture, registers the
 * saved file with the media scanner, and opens ImageShareDialog when the context is a
 * FragmentActivity.
 */
package tv.miroro.hades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import cn.sharesdk.onekeyshare.themes.cs.CSActivityTheme;
import tv.miroro.hades.dialog.ImageShareDialog;
import tv.miroro.hades.model.ShareInfo;
import tv.miroro.zues.utils.T;

/**
 * 分享
 */

public class CSShareManager {

    private static boolean shareEnabled;

    /**
     * Opens the share panel for info: the platforms, then "copy link", "screenshot" and "report"
     * cells. Share results go through a logging listener to listener; a report tap and every
     * platform choice go to feedbackListener; a shared screenshot reports to imageListener.
     */
    public static void share(Context context, ShareInfo info, PlatformActionListener listener,
                             CSFeedbackListener feedbackListener, CSImageShareListener imageListener) {
        // Each call creates its own theme object, and every parameter, callback and logo below is
        // set on that object before show.
        OnekeyShareThemeImpl theme = new CSActivityTheme();
        HashMap<String, Object> params = theme.getShareParamsMap();
        params.put("title", info.mTitle);
        // Both titleUrl and url take mUrl, so the title link and the content link are the same
        // address.
        params.put("titleUrl", info.mUrl);
        params.put("url", info.mUrl);
        params.put("text", info.mContent);
        params.put("imageUrl", info.mImageUrl);

        // The chain runs logging, then forwarding, then listener; listener may be null because the
        // forwarder checks it before each call.
        ForwardingPlatformListener forwarding = new ForwardingPlatformListener();
        forwarding.listener = listener;
        LoggingPlatformListener logging = new LoggingPlatformListener();
        logging.listener = forwarding;
        theme.setCallback(logging);

        // The customizer only changes parameters for WeChat shares that carry a mini-program URL;
        // other platforms keep the map set above.
        WechatShareCustomizer customizer = new WechatShareCustomizer();
        customizer.info = info;
        theme.setCustomizeCallback(customizer);
        theme.setFeedbackListener(feedbackListener);

        CopyLogoListener copy = new CopyLogoListener();
        copy.info = info;
        copy.context = context;
        // The copy cell uses the copyListener slot and the screenshot cell uses the View click
        // slot; logo() leaves the unused slot null.
        theme.getCustomerLogos().add(logo(R.drawable.hades_logo_copy,
                context.getString(R.string.hades_share_copy), null, copy));

        ShareButtonClickListener screenshot = new ShareButtonClickListener();
        screenshot.info = info;
        screenshot.context = context;
        screenshot.listener = imageListener;
        theme.getCustomerLogos().add(logo(R.drawable.hades_logo_screen_capture,
                context.getString(R.string.hades_capture_screen_share), screenshot, null));

        FeedbackLogoListener report = new FeedbackLogoListener();
        report.listener = feedbackListener;
        theme.getCustomerLogos().add(logo(R.drawable.hades_logo_miroro,
                context.getString(R.string.hades_share_miroro_im), null, report));

        theme.show(context);
    }

    /**
     * Puts an icon, a label and at most one of the two click handlers on a new CustomerLogo.
     */
    private static CustomerLogo logo(int icon, String label, android.view.View.OnClickListener listener,
                                     cn.sharesdk.onekeyshare.OnCustomerLogoClickListener copyListener) {
        CustomerLogo logo = new CustomerLogo();
        logo.logo = icon;
        logo.label = label;
        logo.listener = listener;
        logo.copyListener = copyListener;
        return logo;
    }

    // 图片分享
    static void shareScreenshot(final Context context, final ShareInfo info,
                                final CSImageShareListener listener) {

        // With a non-Activity context, nothing happens and no message is shown.
        if (context instanceof Activity) {

            captureScreen((Activity) context, info, new ScreenCaptureCallBack() {

                @Override
                public void onCaptureSuccess(final Bitmap bitmap, String screenshotPath) {

                    // The dialog needs a FragmentActivity, so a plain Activity gets the saved
                    // screenshot and message but no dialog.
                    T.show(context, R.string.hades_screenshot_success);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://" + screenshotPath)));
                    // The flag is width > height, e.g. 1920x1080 gives true; a square image gives
                    // false.
                    ImageShareDialog imageShareDialog = ImageShareDialog.newInstance(bitmap
                            .getWidth() > bitmap.getHeight());
                    imageShareDialog.setListener(listener);
                    imageShareDialog.setImagePath(screenshotPath);
                    if (context instanceof FragmentActivity) {
                        imageShareDialog.show(bitmap, ((FragmentActivity) context)
                                .getSupportFragmentManager(), "share");
                    }
                }

                @Override
                public void onCaptureFailed() {

                    T.show(context, R.string.hades_screenshot_fail);
                }
            });
        }
    }

    private static void captureScreen(final Activity activity, ShareInfo info,
                                      final ScreenCaptureCallBack callBack) {

        // Below API 21 no capture starts, so neither callback method ever runs and only the tip
        // string is passed to T.show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            T.show(activity, R.string.hades_screenshot_tips_sdk);
        } else {

            // The share info and callback are set before startCapture so the capture has both when
            // it begins.
            CSScreenCapture screenCapture = CSScreenCapture.getInstance((Context) activity);
            screenCapture.setShareInfo(info.mUrl, info.mTitle);
            screenCapture.setCallBack(callBack);
            screenCapture.startCapture();
        }
    }
}
