package com.youku.cloud.utils;

import android.text.TextUtils;

import java.util.List;

/**
 * Whether a value is there to use: non-empty text, lists and arrays, non-null objects, positive
 * numbers.
 */
public class ValidateUtil {

    public static boolean isValid(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isValid(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isValid(Object[] array) {
        return array != null && array.length > 0;
    }

    public static boolean isValid(Object o) {
        return o != null;
    }

    public static boolean isValid(long n) {
        return n > 0;
    }
}
