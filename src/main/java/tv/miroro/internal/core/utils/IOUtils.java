/*
 * File and stream helpers: recursive delete, reading a whole file into a String, copying one
 * stream into another, and closing without throwing. readFileToString builds on copy and
 * closeQuietly, so the stream it opens is closed on every path.
 */
package tv.miroro.internal.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import tv.miroro.internal.core.base.Charsets;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Deletes a file, or a directory with everything in it.
     *
     * @return whether it is gone
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            // Nothing to delete counts as success, so null or a missing path gives true.
            return true;
        }
        // listFiles gives null for a plain file, so only directories recurse; children go first
        // because File.delete only removes an empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A child that could not be deleted leaves the directory non-empty, so this then returns
        // false.
        return file.delete();
    }

    /**
     * The file's text in the given charset (UTF-8 when null), or null when it cannot be read.
     */
    public static String readFileToString(File file, String charset) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), charset == null ? Charsets.UTF_8 : Charset.forName(charset));
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Copies everything from in to out; neither is closed.
     *
     * @return the number of bytes copied
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks; e.g. 20000 bytes arrive as 8192, 8192 and 3616, and count ends at
        // 20000.
        byte[] buffer = new byte[8192];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
