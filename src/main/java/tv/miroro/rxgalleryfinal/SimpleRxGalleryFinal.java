/*
 * Runs a camera-then-crop flow on a lazily created singleton whose fields carry state between
 * activity results. init sets the listener, openCamera stores the crop flag and the output URI,
 * and onActivityResult, fed by the host, reports the photo and then either finishes or starts the
 * crop activity with a second output URI. release drops the listener and URIs, so results arriving
 * afterwards are ignored.
 */
package tv.miroro.rxgalleryfinal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo with the camera app and, if asked, crops it with the system crop activity. The
 * listener hears the taken photo, then the result (the photo itself when no crop is wanted).
 */
public class SimpleRxGalleryFinal {

    static final int TAKE_PHOTO = 2012;
    static final int CROP = 69;

    private static SimpleRxGalleryFinal instance;

    private RxGalleryFinalCropListener listener;
    private boolean crop;
    private Uri imageUri;
    private Uri cropUri;

    public static SimpleRxGalleryFinal get() {
        if (instance == null) {
            instance = new SimpleRxGalleryFinal();
        }
        return instance;
    }

    public SimpleRxGalleryFinal init(RxGalleryFinalCropListener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the camera app, writing to a new image file. */
    public void openCamera(Activity activity, boolean crop) {
        this.crop = crop;
        // The camera app writes to this URI rather than returning the image, so it is kept for the
        // result and reused as the crop source.
        imageUri = newImageUri(activity, "IMG");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, TAKE_PHOTO);
        } catch (android.content.ActivityNotFoundException e) {
            if (listener != null) {
                // A null exception message is replaced, so the listener always gets text.
                listener.onCropError(e.getMessage() == null ? "no camera" : e.getMessage());
            }
        }
    }

    private static Uri newImageUri(Activity activity, String prefix) {
        // The millisecond time makes each name new, as in IMG_<millis>.jpg.
        String name = prefix + "_" + System.currentTimeMillis() + ".jpg";
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // A MediaStore row gives a content URI for the other app to write to; insert may
            // return null or throw, and both lead to the cache file below.
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // no media store to write to: a file of our own
        }
        if (uri == null) {
            // External cache is preferred; the internal cache is used when getExternalCacheDir
            // returns null because external storage is unavailable.
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            File file = new File(dir, "rxgalleryfinal/" + name);
            // Only the rxgalleryfinal folder is created here; the file itself is left for the
            // camera or crop app to write.
            file.getParentFile().mkdirs();
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /** Takes the results of the camera and crop activities. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no listener nothing is reported, so a result arriving after release is dropped.
        if (listener == null) {
            return;
        }
        if (requestCode == TAKE_PHOTO) {
            if (resultCode != Activity.RESULT_OK) {
                listener.onCropCancel();
                return;
            }
            // Reported before the crop decision, so the listener hears the raw photo in both
            // paths.
            listener.onLocalImage(imageUri);
            if (!crop) {
                listener.onCropSuccess(imageUri);
                return;
            }
            Activity activity = listener.getHostActivity();
            cropUri = newImageUri(activity, "CROP");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");
            // Aspect 1 to 1 asks the crop activity for a square selection.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                activity.startActivityForResult(intent, CROP);
            } catch (android.content.ActivityNotFoundException e) {
                // no crop app: the photo as it was taken
                listener.onCropSuccess(imageUri);
            }
        } else if (requestCode == CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // Some crop activities return the result in the intent data; otherwise the
                // EXTRA_OUTPUT file is taken to hold it.
                Uri result = data != null && data.getData() != null ? data.getData() : cropUri;
                listener.onCropSuccess(result);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCropCancel();
            } else {
                // Codes other than OK and CANCELED, such as custom codes of the crop activity, are
                // reported as errors carrying the code.
                listener.onCropError("crop failed: " + resultCode);
            }
        }
    }

    public void release() {
        listener = null;
        imageUri = null;
        cropUri = null;
    }

    /**
     * Hears a camera (and crop) request. Implementers override the methods they need:
     * getHostActivity() host activity, onLocalImage(Uri) local image, onCropSuccess(Uri) crop
     * success, onCropError(String) error, onCropCancel() cancel.
     */
    public interface RxGalleryFinalCropListener {

        /**
         * Must be overridden when crop is requested, since the crop step creates its output URI
         * and starts its activity from what this returns.
         */
        default Activity getHostActivity() {
            return null;
        }

        default void onLocalImage(Uri localPath) {
        }

        default void onCropSuccess(Uri path) {
        }

        default void onCropError(String errorMessage) {
        }

        default void onCropCancel() {
        }
    }
}
