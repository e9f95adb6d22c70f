/*
 * Hashes a string to 32 hex characters. BigInteger reads the digest as positive and %032x restores
 * leading zeros, so a digest whose first byte is 0x00 still prints at full length.
 */
package com.bririvan.eshop.core.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Lower-case hex MD5 of the UTF-8 bytes: the request sign. */
public final class MD5 {
    public static String encode(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
