/*
 * Takes a screenshot through MediaProjection and saves it as a JPEG share image with a QR code,
 * title and logo strip. Callers get the shared instance, set the share text and callback, then
 * call startCapture; after 300 ms it either captures at once, when a consent result is already
 * stored in the static fields, or asks for consent with request code 1 and waits for
 * setProjectionResult to resume. Frames come from a mirroring VirtualDisplay drawn into an
 * ImageReader; captureScreen polls it, releases the projection and clears the instance, and
 * saveBitmap composes, writes and reports the result.
 */
package tv.miroro.hades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.zues.ZuesConstants;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.KasLog;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CSScreenCapture {

    private final String TAG = "CSScreenCapture";

    private int screenWidth;
    private int screenHeight;
    private int densityDpi;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private Context context;
    private WindowManager windowManager;
    private static CSScreenCapture instance;
    /**
     * Static so the consent result outlives the instance that releaseResources clears; later
     * captures skip the consent request while these are set.
     */
    private static int resultCode;
    private static Intent resultData;
    private ScreenCaptureCallBack callBack;
    private String qrContent;
    private String shareTitle;
    /**
     * Number of frame polls before captureScreen gives up.
     */
    private final int maxRetry = 5;
    private String fileName;
    private String saveDir;
    /**
     * Set by captureScreen; once non-null it ends the polling loop.
     */
    private Bitmap screenBitmap;

    /**
     * Stores the MediaProjection consent answer (request code 1) and carries on with the capture
     * that asked for it; a refusal reports the capture as failed and drops it.
     */
    public static void setProjectionResult(int code, Intent data) {
        // Clearing instance here means the next getInstance builds a fresh object.
        if (code != Activity.RESULT_OK || data == null) {
            resultCode = 0;
            resultData = null;
            if (instance != null && instance.callBack != null) {
                instance.callBack.onCaptureFailed();
            }
            instance = null;
            return;
        }
        resultCode = code;
        resultData = data;
        // Resumes only when an instance with a callback is waiting; the projection must exist
        // before the virtual display, and polling starts 300 ms later on the main thread.
        if (instance != null && instance.callBack != null) {
            instance.createMediaProjection();
            instance.createVirtualDisplay();
            StartCaptureRunnable runnable = new StartCaptureRunnable();
            runnable.screenCapture = instance;
            RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 300L, TimeUnit.MILLISECONDS, runnable);
        }
    }

    public void setCallBack(ScreenCaptureCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Builds a new object whenever releaseResources or a refused consent has set instance to null;
     * the context given then is kept and must be an Activity for the consent request and
     * composeShareImage to work.
     */
    public static CSScreenCapture getInstance(Context context) {
        if (instance == null) {
            instance = new CSScreenCapture(context);
        }
        return instance;
    }

    private CSScreenCapture(Context context) {
        this.context = context;
        init();
    }

    /**
     * Uses the real display size, system bars included, for both the ImageReader and the virtual
     * display, so each frame covers the full screen; the reader holds a single image.
     */
    private void init() {
        saveDir = ZuesConstants.Storage.BASE_DIR + "screenshot/";
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        densityDpi = metrics.densityDpi;

        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Posts to the main thread after 300 ms; with stored consent the capture runs in the same
     * task, otherwise requestCapture opens the consent screen and the capture waits for
     * setProjectionResult.
     */
    public void startCapture() {
        RxExecutor.postDelayed(null,
                EventThread.MAIN_THREAD,
               300L,
                TimeUnit.MILLISECONDS,
                new Runnable() {
                    @Override
                    public void run() {
                        if (requestCapture()) {
                            captureScreen();
                        }
                    }
                });
    }

    /**
     * Blocks the calling thread, which is the main thread when reached from startCapture or
     * StartCaptureRunnable: each try sleeps 100 ms and a missing frame adds another 100 ms, so
     * five misses take about one second before failure is reported.
     */
    final void captureScreen() {
        fileName = System.currentTimeMillis() + ".jpg";
        int retryCount = 0;
        while (screenBitmap == null && retryCount < maxRetry) {
            SystemClock.sleep(100);
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                KasLog.e(TAG, "image is null.");
                SystemClock.sleep(100);
                retryCount++;
                // On the last miss the projection is released and failure reported; the loop then
                // ends because retryCount has reached maxRetry.
                if(retryCount == maxRetry){
                    KasLog.e(TAG, "retry error");
                    releaseResources();
                    if (callBack != null) {
                        callBack.onCaptureFailed();
                    }
                }
                continue;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Buffer rows can be wider than the image. Example: width 1080, pixelStride 4 and
            // rowStride 4352 give rowPadding 32 bytes, so the temporary bitmap is 1080 + 32 / 4 =
            // 1088 pixels wide to take the buffer as it is, and the crop below cuts it back to
            // 1080.
            int rowPadding = rowStride - pixelStride * width;
            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            screenBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            bitmap.recycle();
            image.close();
            // Released after the first frame, which also clears the static instance; saving
            // carries on with this object's fields.
            releaseResources();
            if (screenBitmap != null) {
                saveBitmap();
            }
        }
    }

    /**
     * Writes the composed image as JPEG quality 80 to saveDir plus fileName, creating the folder
     * if needed, and passes the composed bitmap and path to onCaptureSuccess; a null composition
     * or an IOException reports onCaptureFailed instead.
     */
    private void saveBitmap() {
        Bitmap shareScreen = composeShareImage(screenBitmap);
        if (shareScreen == null) {
            if (callBack != null) {
                callBack.onCaptureFailed();
            }
            return;
        }
        FileOutputStream fos = null;
        try {
            File fileDir = new File(saveDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File file = new File(saveDir, fileName);
            if (!file.exists()) {
                KasLog.debug(TAG, "file create success ");
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            shareScreen.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            if (callBack != null) {
                callBack.onCaptureSuccess(shareScreen,saveDir + fileName);
            }
            KasLog.debug(TAG, "file save success ");
        } catch (IOException e) {
            KasLog.e(TAG, e.toString());
            if (callBack != null) {
                callBack.onCaptureFailed();
            }
            e.printStackTrace();
        }
    }

    /**
     * context is cast to Activity here, so this only works when the instance was created with an
     * Activity; a screenshot wider than tall picks the landscape strip layout.
     */
    private Bitmap composeShareImage(Bitmap screenBitmap) {
        boolean isLandscape = screenBitmap.getWidth() > screenBitmap.getHeight();
        Bitmap shareViewHolder = inflateShareView((Activity) context, isLandscape);
        Bitmap iconLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.hades_icon_share_logo);
        return drawShareImage(screenBitmap, shareViewHolder, iconLogo);
    }

    private Bitmap drawShareImage(Bitmap screenBitmap, Bitmap shareViewHolder, Bitmap iconLogo) {
        if (shareViewHolder == null || iconLogo == null) {
            return null;
        }
        // The strip overlaps the bottom 40 dp of the screenshot. Example at 3 px per dp: a
        // 1080×1920 screenshot and a 1080×300 strip give a 1080×2100 image with the strip drawn
        // from y = 1800.
        int shareImageWidth = Math.max(screenBitmap.getWidth(), shareViewHolder.getWidth());
        int shareImageHeight = screenBitmap.getHeight() + shareViewHolder.getHeight() - AppUtils.dpToPx(context, 40);
        Bitmap shareBitmap = Bitmap.createBitmap(shareImageWidth, shareImageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareBitmap);
        canvas.drawColor(Color.parseColor("#ffffff"));
        int w = AppUtils.dpToPx(context, 4);
        Rect screenRectSrc = new Rect(w, w, shareImageWidth - w, shareImageHeight - w);
        // Source and destination rects are the same, so the screenshot is copied in place except
        // for a 4 dp border, which stays white; the strip drawn next covers the lower part.
        canvas.drawBitmap(screenBitmap, screenRectSrc, screenRectSrc, null);
        canvas.drawBitmap(shareViewHolder, 0, screenBitmap.getHeight() - AppUtils.dpToPx(context, 40), null);
        // Drawn last so the logo sits on top, 12 dp from the left and 10 dp from the top.
        canvas.drawBitmap(iconLogo, AppUtils.dpToPx(context, 12), AppUtils.dpToPx(context, 10), null);
        return shareBitmap;
    }

    /**
     * Renders the strip layout off-screen: a 60 dp QR code of qrContent and the shareTitle,
     * measured exactly to the window width from getScreenMetrics and the
     * hades_qr_code_layout_height dimension, then laid out and copied from the drawing cache. Any
     * exception, including the one the QR helper throws for a null qrContent, yields null, which
     * ends the capture as failed.
     */
    private Bitmap inflateShareView(Activity rootActivity, boolean isLandscape) {
        try {
            LayoutInflater inflater = LayoutInflater.from(rootActivity);
            View inflaterView = inflater.inflate(isLandscape ? R.layout.hades_view_share_qr_code_land : R.layout.hades_view_share_qr_code_por, null);
            Bitmap qrCode = CSQRCoderHelper.generate(qrContent, AppUtils.dpToPx(context, 60));
            ImageView qrImageView = (ImageView) inflaterView.findViewById(R.id.iv_qr_code);
            qrImageView.setImageBitmap(qrCode);
            TextView title = (TextView) inflaterView.findViewById(R.id.tv_title);
            title.setText(shareTitle);
            inflaterView.setDrawingCacheEnabled(true);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(CSScreenCapture.getScreenMetrics (rootActivity).widthPixels, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(rootActivity.getResources().getDimensionPixelSize(R.dimen.hades_qr_code_layout_height), View.MeasureSpec.EXACTLY);
            inflaterView.measure(widthSpec, heightSpec);
            inflaterView.layout(0, 0, inflaterView.getMeasuredWidth(), inflaterView.getMeasuredHeight());
            inflaterView.buildDrawingCache();
            // Copied before the drawing cache is destroyed below.
            Bitmap shareViewHolder = Bitmap.createBitmap(inflaterView.getDrawingCache());
            inflaterView.setDrawingCacheEnabled(false);
            inflaterView.destroyDrawingCache();
            return shareViewHolder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when a stored consent result exists, after building the projection and
     * virtual display. Otherwise it opens the system consent screen with request code 1 when the
     * context is an Activity and the intent resolves, shows a toast when it doesn't resolve, and
     * returns false either way.
     */
    private boolean requestCapture() {
        if (this == null) {
            return false;
        }
        if (resultCode == 0 || resultData == null) {
            if (context instanceof Activity) {
                if (projectionManager.createScreenCaptureIntent().resolveActivity(context.getPackageManager()) != null) {
                    ((Activity) context).startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
                } else {
                    Toast.makeText(context, context.getString(R.string.hades_screen_not_available), Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        } else {
            createMediaProjection();
            createVirtualDisplay();
        }
        return true;
    }

    private void createMediaProjection() {
        mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
    }

    private void createVirtualDisplay() {
        // Needs mediaProjection from createMediaProjection first; the mirroring display draws the
        // screen into imageReader's surface at the full real size.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture",
                screenWidth, screenHeight, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    /**
     * Also clears instance, so a later getInstance makes a new object; the static consent fields
     * are kept.
     */
    private void releaseResources() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        instance = null;
    }

    public static DisplayMetrics getScreenMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics can be smaller than the real size used for capture, since it may leave out
        // system decorations; drawShareImage takes the wider of the two widths.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }


    /**
     * Must be called before the capture is saved, because inflateShareView reads both values.
     */
    public void setShareInfo( String qrContent,String shareTitle) {
        setQrContent(qrContent);
        setShareTitle(shareTitle);
    }

    private void setQrContent( String qrContent) {
        this.qrContent = qrContent;
    }

    private void setShareTitle( String shareTitle) {
        this.shareTitle = shareTitle;
    }
}
