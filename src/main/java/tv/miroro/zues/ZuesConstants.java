/*
 * Builds fixed paths on primary external storage once, when Storage is first loaded; subfolders
 * are joined as strings, so each base must end in a slash.
 */
package tv.miroro.zues;

import android.os.Environment;

/**
 * Shared constants of the UI toolkit.
 */
public final class ZuesConstants {

    private ZuesConstants() {
    }

    /**
     * Directories on external storage; each ends in "/".
     */
    public static final class Storage {
        public static final String BASE_DIR =
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvebex/miroro/";
        public static final String CACHE_DIR = BASE_DIR + "cache/";
        public static final String IMAGE_DIR = BASE_DIR + "image/";
        public static final String COMPRESS_DIR = BASE_DIR + "compress/";
        public static final String IMAGE_CACHE_DIR = CACHE_DIR + "image/";

        private Storage() {
        }
    }
}
