/*
 * Collects query parameters and joins them into one string. The int and long overloads turn the
 * number into text and go through the String put, so every entry passes the same null check.
 * toQueryString encodes each key and value as UTF-8 and joins the pairs with ampersands.
 */
package com.youku.cloud.utils.http;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they are put, written as a URL-encoded query.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // A null key or value is dropped without notice. Putting an existing key again replaces
        // its value but keeps its first position.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The separator goes before every pair except the first, so no parameters give an
                // empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns a space into a plus, so put("a b", "1") gives "a+b=1".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
