/*
 * Encrypts and decrypts byte arrays with DES, keyed by the UTF-8 bytes of the string given to the
 * constructor. Every call builds and initialises its own Cipher, so no cipher state is kept
 * between calls. Failures are logged and returned as an empty array instead of being thrown.
 */
package tv.miroro.im.client.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.log.ImLogger;

/**
 * Description: Cipher加解密工具
 */

public final class CipherUtil {

    private static final ImLogger logger = ImClientConfig.getLogger();

    private final String algorithm;

    private final String charset;

    private final byte[] key;


    public CipherUtil(String cipherKey) {
        this.algorithm = "DES";
        this.charset = "utf-8";

        try {
            key = cipherKey.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] encrypt(byte[] content) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            // Only the algorithm name is given, so mode and padding are the provider's defaults,
            // and decrypt gets the input back only with the same key and provider. A key the
            // provider rejects fails here and yields the empty array.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(content);
        } catch (Exception e) {
            logger.error("Encounter unexpected error while encrypt. content: " + content, e);
        }
        return new byte[0];
    }

    public byte[] decrypt(byte[] encryptedContent) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(encryptedContent);
        } catch (Exception e) {
            logger.error("Encounter unexpected error while decrypt. encryptedContent: " + encryptedContent, e);
        }
        return new byte[0];
    }

}
