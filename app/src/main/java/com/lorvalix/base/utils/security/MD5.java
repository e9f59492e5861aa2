package com.lorvalix.base.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests. */
public class MD5 {

    /** The lowercase hex MD5 of the UTF-8 text; null is taken as "". */
    public static String MD5Encode(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on every Java platform, so this is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex of the bytes. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking keeps each byte in 0..255, so it always gives exactly two hex digits, e.g.
            // -1 gives "ff" and 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
