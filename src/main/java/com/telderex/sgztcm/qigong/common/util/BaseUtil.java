/*
 * String helpers that treat null and blank text as empty, and for server values also the literal
 * "null".
 */
package com.telderex.sgztcm.qigong.common.util;

/**
 * 字符串基础工具类
 */
public class BaseUtil {

    private BaseUtil() {
    }

    /**
     * null 或空串（去掉首尾空格后）为空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * null 转为空串，其它对象取其字符串
     */
    public static String nullToSpace(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 服务端空值（null、"null"）显示为空串
     */
    public static String changeEmptyStr(String str) {
        // Whitespace-only input also returns "", because isEmpty trims before checking.
        return isEmpty(str) || "null".equals(str) ? "" : str;
    }
}
