/*
 * Converts ints to and from four big-endian bytes, and strings to and from UTF-8 bytes. Null input
 * maps to an empty result.
 */
package tv.miroro.im.client.util;

import java.nio.charset.Charset;

/**
 * Description: Byte分解工具
 */

public final class ByteUtil {

    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value >> 24);
        src[1] = (byte) (value >> 16);
        src[2] = (byte) (value >> 8);
        src[3] = (byte) (value);
        return src;
    }

    public static int bytesToInt(byte[] src) {
        if (src == null || src.length != 4) {
            throw new IllegalArgumentException("Invalid bytes array. Array length must be 4.");
        }
        // The lower bytes are masked with 0xFF so their sign bits do not spread. The top byte
        // needs no mask, because shifting it by 24 pushes those bits out. Example: {-1,-1,-1,-2}
        // gives 0xFFFFFFFE, which is -2.
        int value = (src[0] << 24) | ((src[1] & 0xFF) << 16)
                | ((src[2] & 0xFF) << 8) | (src[3] & 0xFF);
        return value;
    }

    public static byte[] stringToBytes(String content) {
        if (content != null) {
            return content.getBytes(Charset.forName("UTF-8"));
        } else {
            return new byte[0];
        }
    }

    public static String bytesToString(byte[] content) {
        if (content != null) {
            return new String(content, Charset.forName("UTF-8"));
        } else {
            return "";
        }
    }

}
