/*
 * Routes image picking through static state. A multi-pick stores its disposable, limit and
 * application context, then opens the system content picker; the host's forwarded result is turned
 * into MediaBean paths and pushed to that disposable once. Any other request code goes to the
 * SimpleRxGalleryFinal singleton, which runs the camera and crop flow. Since the pending state is
 * static, only one pick waits at a time, and a new call replaces the earlier disposable.
 */
package tv.miroro.rxgalleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import tv.miroro.internal.core.utils.UriUtils;

/**
 * The app's entry to picking images: several from the gallery (the system picker), or one taken
 * with the camera and optionally cropped. The host activity hands its results to
 * {@link #handleActivityResult(int, int, Intent)}.
 */
public final class RxGalleryFinalManage {

    /**
     * Marks the gallery pick; handleActivityResult sends every other code to the camera flow, so
     * it must differ from that flow's request codes.
     */
    static final int PICK_IMAGES = 2011;

    private static RxBusResultDisposable<ImageMultipleResultEvent> pickDisposable;
    private static int pickMax;
    private static Context pickContext;

    private RxGalleryFinalManage() {
    }

    /** Opens the gallery for up to max images; the picked ones reach the disposable. */
    public static void openImageMultiSelect(Activity activity, List<MediaBean> selected, int max,
                                            RxBusResultDisposable<ImageMultipleResultEvent> disposable) {
        pickDisposable = disposable;
        pickMax = max;
        // The application context is kept rather than the activity, so the static field does not
        // hold the page; it is needed later to resolve returned URIs to paths.
        pickContext = activity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is requested unless the limit is exactly 1; a limit of 0 or less
        // allows many and is not enforced later.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max != 1);
        activity.startActivityForResult(intent, PICK_IMAGES);
    }

    public static void openAlbum(Activity activity, List<MediaBean> selected, int max,
                                 RxBusResultDisposable<ImageMultipleResultEvent> disposable) {
        openImageMultiSelect(activity, selected, max, disposable);
    }

    /** Takes a photo with the camera, cropped when crop is set. */
    public static void openImageCrop(Activity activity, boolean crop, SimpleRxGalleryFinal.RxGalleryFinalCropListener listener) {
        SimpleRxGalleryFinal.get().init(listener).openCamera(activity, crop);
    }

    public static void takePhoto(Activity activity, boolean crop, SimpleRxGalleryFinal.RxGalleryFinalCropListener listener) {
        openImageCrop(activity, crop, listener);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGES) {
            RxBusResultDisposable<ImageMultipleResultEvent> disposable = pickDisposable;
            // Cleared before any check, so a result is delivered at most once, even when it is
            // cancelled or the disposable is gone.
            pickDisposable = null;
            if (disposable == null || disposable.isDisposed() || resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            List<MediaBean> result = new ArrayList<>();
            ClipData clip = data.getClipData();
            // Several picked items arrive as ClipData; a single pick may come only as the intent's
            // data URI.
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    addImage(result, clip.getItemAt(i).getUri());
                }
            } else {
                addImage(result, data.getData());
            }
            // The picker may return more than the limit: with max 3 and 5 returned, only the first
            // 3 are sent, copied out of the subList view.
            if (pickMax > 0 && result.size() > pickMax) {
                result = new ArrayList<>(result.subList(0, pickMax));
            }
            disposable.onNext(new ImageMultipleResultEvent(result));
        } else {
            SimpleRxGalleryFinal.get().onActivityResult(requestCode, resultCode, data);
        }
    }

    private static void addImage(List<MediaBean> result, Uri uri) {
        String path = toPath(uri);
        if (path != null) {
            MediaBean bean = new MediaBean();
            bean.setOriginalPath(path);
            result.add(bean);
        }
    }

    private static String toPath(Uri uri) {
        String path = pickContext == null ? null : UriUtils.getPath(pickContext, uri);
        // Falls back to the URI's own path part when no file path is resolved or no context is
        // kept; a null URI gives null, and addImage then skips it.
        return path != null || uri == null ? path : uri.getPath();
    }

    /** Drops what a page left waiting for its results. */
    public static void release() {
        if (pickDisposable != null) {
            pickDisposable.dispose();
            pickDisposable = null;
        }
        pickContext = null;
        SimpleRxGalleryFinal.get().release();
    }
}
