package tv.miroro.internal.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Conversions between paths, "file://" texts and Uris.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * A url with a scheme is parsed as it is; a bare path becomes a file Uri. Null or empty gives
     * null.
     */
    public static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url));
        }
        return Uri.parse(url);
    }

    /**
     * "/sdcard/a.jpg" gives "file:///sdcard/a.jpg"; text that already has a scheme is kept.
     */
    public static String toFileUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (path.startsWith("/")) {
            return Uri.fromFile(new File(path)).toString();
        }
        return path;
    }

    public static String getFileUri(String path) {
        return toFileUri(path);
    }

    /**
     * The file path behind a file or content Uri, or null when none can be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException ignore) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
