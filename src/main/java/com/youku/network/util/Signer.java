/*
 * Computes an HMAC-SHA256 of the URL's UTF-8 bytes, keyed by the secret's UTF-8 bytes, and returns
 * it as hex text.
 */
package com.youku.network.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request URL with the app secret: HMAC-SHA256 in lower-case hex.
 */
public class Signer {
    public static String sign(String url, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(url.getBytes(StandardCharsets.UTF_8))) {
            // %02x treats each byte as unsigned and keeps a leading zero, so each of the 32 bytes
            // gives two characters and the result is 64 characters long.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
