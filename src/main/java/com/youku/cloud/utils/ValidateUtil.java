package com.youku.cloud.utils;

import android.text.TextUtils;

import java.util.List;

public class ValidateUtil {

    public static boolean isValid(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isValid(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
