package com.sylero.evidence.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Timestamp and body digest of the requests sent with an "md5" header: the body carries "ts" and
 * the header the MD5 of the exact body sent.
 */
public class tsEncode {

    /**
     * Current time in seconds since the epoch.
     */
    public static long getTs() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Lower-case hex MD5 of the body's UTF-8 bytes.
     */
    public static String tsencode(String body) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(body.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
