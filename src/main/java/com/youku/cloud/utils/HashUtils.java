package com.youku.cloud.utils;

import java.security.MessageDigest;

/**
 * Hex digests of strings.
 */
public class HashUtils {

    public static String md5(String s) {
        return digest("MD5", s);
    }

    /** A one-way id for a device identifier sent to the servers. */
    public static String hash(String s) {
        return digest("SHA-1", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
