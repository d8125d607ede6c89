/*
 * Static image file helpers: reads the EXIF orientation tag as a rotation in degrees, detects a
 * stream's image format, and compresses a bitmap to a file. Each failure returns a neutral value
 * (0 or null) instead of throwing, except getImageFormat, which passes the stream's IOException
 * on.
 */
package tv.miroro.zues.utils;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.miroro.internal.core.utils.IOUtils;

/**
 * Image file helpers: EXIF rotation, format sniffing and saving.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Clockwise rotation the EXIF orientation asks for: 0, 90, 180 or 270. Unreadable files give 0.
     */
    public static int getRotateDegree(String path) {
        if (Utils.isEmpty(path)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file without the tag reads as ORIENTATION_NORMAL and ends in the default branch.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations, such as flip or transpose, also give 0; only the three
                // pure rotations are reported.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getRotationDegree(String path) {
        return getRotateDegree(path);
    }

    /**
     * Reads the header of the stream; ImageFormat.UNKNOWN when it is no known image.
     */
    public static ImageFormat getImageFormat(InputStream in) throws IOException {
        return ImageFormatChecker.getImageFormat(in);
    }

    /**
     * Writes the bitmap into file; null when it cannot be written.
     */
    public static File saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || file == null) {
            return null;
        }
        File parent = file.getParentFile();
        // Missing parent directories are created first; if that fails, opening the stream throws
        // and the method returns null.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every return path, including the early null after a failed compress.
            IOUtils.closeQuietly(out);
        }
    }
}
