/*
 * Encrypts text for the controller: the MD5 digest of the key string serves as the 16-byte AES
 * key, and the ciphertext goes out through the controller's hex encoder.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class EUtils {

    // AES/ECB/PKCS5Padding、鍵は key のMD5。URLに載せられる16進数表記で返す
    static String encryptWithPKCS5Padding(final String key, final String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
            return meltarioUnityPlugin2Controller.asHex(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            // Any failure, including a null key or text, comes out unchecked.
            throw new IllegalStateException(e);
        }
    }
}
