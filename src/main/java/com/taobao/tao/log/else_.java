package com.taobao.tao.log;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Codes the data of the task gateway's requests and replies: UTF-8, then Base64.
 */
public class else_ {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String int__4(String plain) {
        return plain == null ? null : Base64.encodeToString(plain.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String new__3(String coded) {
        return coded == null ? null : new String(Base64.decode(coded, Base64.NO_WRAP), UTF8);
    }
}
