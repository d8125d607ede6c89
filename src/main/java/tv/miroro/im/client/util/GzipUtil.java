/*
 * Compresses and decompresses whole byte arrays in memory in GZIP format, and compress output is
 * what decompress expects. Neither method throws. Errors such as null input or data that is not
 * GZIP are logged and give an empty array, which callers cannot tell apart from an empty result.
 */
package tv.miroro.im.client.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.log.ImLogger;

/**
 * Description: Gzip工具类
 */

public class GzipUtil {

    private static final ImLogger logger = ImClientConfig.getLogger();

    public static byte[] compress(byte[] content) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream goz = new GZIPOutputStream(bos);

            goz.write(content);
            goz.flush();

            // Closing the GZIP stream writes its trailer, so the byte array must be taken after
            // this point or it would be incomplete.
            goz.close();
            return bos.toByteArray();
        } catch (Exception e) {
            logger.error("Gzip compress error.", e);
        }
        return new byte[0];
    }

    public static byte[] decompress(byte[] content) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(content);
            GZIPInputStream gis = new GZIPInputStream(bis);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(bos);
            int b;
            while ((b = gis.read()) != -1) {
                bufferedOutputStream.write(b);
            }
            // The buffered stream holds bytes until it is flushed, so this must come before
            // bos.toByteArray().
            bufferedOutputStream.flush();

            gis.close();
            bufferedOutputStream.close();
            return bos.toByteArray();
        } catch (Exception e) {
            logger.error("Gzip decompress error.", e);
        }
        return new byte[0];
    }

}
