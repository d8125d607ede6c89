/*
 * Static helpers that pass raw message bytes to one shared CipherUtil, built once with a fixed key
 * when the class loads.
 */
package tv.miroro.im.client.message;

import tv.miroro.im.client.util.CipherUtil;

/**
 * @link 原始消息加解密类
 */
public final class RawMessageDk {
    private static final CipherUtil cipher = new CipherUtil("XXXXXXXX");

    public static byte[] encrypt(byte[] data) {
        return cipher.encrypt(data);
    }

    public static byte[] decrypt(byte[] data) {
        return cipher.decrypt(data);
    }

}
