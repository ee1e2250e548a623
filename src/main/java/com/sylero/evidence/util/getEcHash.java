package com.sylero.evidence.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The evidence hash (ecHash) sent with every evidence upload.
 */
public class getEcHash {

    /**
     * Lower-case hex SHA-256 over the file's bytes followed by the UTF-8 bytes of
     * ctime + gps + uuid + md5 written as text. Reads the stream to its end and closes it.
     */
    public static String setEcHash(int ctime, FileInputStream in, String gps, String uuid, String md5) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            try {
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            digest.update((ctime + gps + uuid + md5).getBytes(StandardCharsets.UTF_8));
            return tsEncode.toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the evidence file", e);
        }
    }
}
