/*
 * Converts between path strings, file uris and content uris. toUri and getFileUri both go through
 * toFileUri, which prefixes bare paths. getPath goes the other way: it reads a file uri's path
 * directly, or asks the content resolver for a content uri's data column.
 */
package tv.miroro.internal.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public final class UriUtils {

    private static final String FILE_PREFIX = "file://";

    private UriUtils() {
    }

    /**
     * A url or path as a Uri; a plain path becomes a file uri. Null or empty gives null.
     */
    public static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(toFileUri(url));
    }

    /**
     * A local path as a "file://" uri string; anything that already has a scheme stays as it is.
     */
    public static String toFileUri(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return FILE_PREFIX + path;
    }

    public static String getFileUri(String path) {
        return toFileUri(path);
    }

    /**
     * The local path behind a file or content uri, or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri with no scheme is treated as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // Only the first row is read; a provider without the data column gives null.
                    return index < 0 ? null : cursor.getString(index);
                }
            } catch (RuntimeException e) {
                // Runtime failures from the provider's query come back as null rather than
                // propagating.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Any other scheme, or a content query with no rows, ends here with null.
        return null;
    }
}
