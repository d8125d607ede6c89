package tv.miroro.hades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import tv.miroro.hades.dialog.ImageShareDialog;
import tv.miroro.hades.model.ShareInfo;
import tv.miroro.zues.utils.T;

/**
 * 分享
 */

public class CSShareManager {

    /**
     * Not read or written by any code in this class.
     */
    private static boolean shareEnabled;

    // 图片分享
    static void shareScreenshot(final Context context, final ShareInfo info,
                                final CSImageShareListener listener) {

        // Non-Activity contexts get no capture and no message; the call simply does nothing.
        if (context instanceof Activity) {

            captureScreen((Activity) context, info, new ScreenCaptureCallBack() {

                @Override
                public void onCaptureSuccess(final Bitmap bitmap, String screenshotPath) {

                    // The success path later casts the context to FragmentActivity, so a plain
                    // Activity passes this check but fails at the dialog step.
                    T.show(context, R.string.hades_screenshot_success);
                    // Broadcasts a media scan so the saved file shows up in the gallery.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://" + screenshotPath)));
                    // The flag is true only when the image is wider than tall; a square image
                    // counts as portrait.
                    ImageShareDialog imageShareDialog = ImageShareDialog.newInstance(bitmap
                            .getWidth() > bitmap.getHeight());
                    imageShareDialog.setListener(listener);
                    imageShareDialog.setImagePath(screenshotPath);
                    imageShareDialog.show(bitmap, ((FragmentActivity) context)
                            .getSupportFragmentManager(), "share");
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

        // Below API 21 no capture starts and neither callback runs, so only the tips message is
        // shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            T.show(activity, R.string.hades_screenshot_tips_sdk);
        } else {

            // Reads info.mUrl and info.mTitle, so info must be non-null on this path.
            CSScreenCapture screenCapture = CSScreenCapture.getInstance((Context) activity);
            screenCapture.setShareInfo(info.mUrl, info.mTitle);
            // The callback must be set before startCapture so that the result is delivered.
            screenCapture.setCallBack(callBack);
            screenCapture.startCapture();
        }
    }
}
