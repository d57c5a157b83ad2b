package com.taobao.tao.log;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Codes the data of the task gateway's requests and replies: UTF-8, then Base64.
 */
public class TaskDataCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String plain) {
        return plain == null ? null : Base64.encodeToString(plain.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decode(String coded) {
        return coded == null ? null : new String(Base64.decode(coded, Base64.NO_WRAP), UTF8);
    }
}
