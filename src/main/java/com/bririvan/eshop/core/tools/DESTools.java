/*
 * Ciphers the UTF-8 bytes of the plaintext with a key built from KEY, which the eshop.des_key
 * system property may override. Any cipher or key failure surfaces as IllegalStateException.
 */
package com.bririvan.eshop.core.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/** 3DES (DESede/ECB/PKCS5Padding) of the request param, Base64 without wraps; the server reads KEY too. */
public final class DESTools {
    /**
     * DESedeKeySpec uses the first 24 UTF-8 bytes of the key and rejects shorter ones.
     */
    public static final String KEY = System.getProperty("eshop.des_key", "BririvanEshopDesKey24byt");

    public static String encrypt3DES(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                    .generateSecret(new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
