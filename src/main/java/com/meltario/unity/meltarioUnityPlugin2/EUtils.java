package com.meltario.unity.meltarioUnityPlugin2;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class EUtils {

    /**
     * AES/ECB/PKCS5Padding で暗号化し、URLに載せられる16進数表記で返す
     * @param key 鍵の元になる文字列(長さは問わない、そのMD5を128ビットの鍵にする)
     */
    static String encryptWithPKCS5Padding(final String key, final String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
            return meltarioUnityPlugin2Controller.asHex(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
