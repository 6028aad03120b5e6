package com.valderia.core.utils.encrypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode with PKCS#5/#7 padding; ciphertext as standard Base64. The key's UTF-8 bytes are
 * the AES key, so a 128-bit call needs a 16-byte key and a 256-bit one a 32-byte key (otherwise the
 * call throws).
 */
public class AESUtil {

    public static String encryptAesEcbP5_128_Base64(String key, String data) throws Exception {
        return encrypt(key, data, 16);
    }

    public static String decryptAesEcbP5_128_Base64(String key, String base64) throws Exception {
        byte[] keyBytes = key(key, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return new String(cipher.doFinal(android.util.Base64.decode(base64, android.util.Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }

    public static String encryptAesEcbP7_256Base64(String key, String data) throws Exception {
        return encrypt(key, data, 32);
    }

    private static String encrypt(String key, String data, int keyLength) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(key, keyLength), "AES"));
        return android.util.Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)),
                android.util.Base64.NO_WRAP);
    }

    private static byte[] key(String key, int length) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        if (bytes.length != length) {
            throw new IllegalArgumentException("AES key must be " + length + " bytes");
        }
        return bytes;
    }
}
