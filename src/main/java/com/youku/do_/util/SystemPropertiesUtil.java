/*
 * Reads integer Android system properties through reflection on the hidden SystemProperties class,
 * caching the class and method handles in static fields on first use.
 */
package com.youku.do_.util;

import java.lang.reflect.Method;

public class SystemPropertiesUtil {

    private static Class<?> systemPropertiesClass = null;
    private static Method getMethod = null;
    private static Method setMethod = null;
    private static Method getIntMethod = null;

    private static void initReflection() {
        try {
            // The null check makes the lookups run only once. If the class can't be found it stays
            // null, and the next call tries again.
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
                setMethod = systemPropertiesClass.getDeclaredMethod("set", String.class, String.class);
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getInt(String key,int defaultValue) {
        initReflection();
        try {
            // The method is static, so the class object passed as the receiver is ignored. Any
            // failure, including a missing method handle, returns defaultValue.
            return (Integer)getIntMethod.invoke(systemPropertiesClass, key, defaultValue);
        } catch (Exception e) {
            Logger.logDebug("SystemUtils", "get key " + key + " failed ");
            return defaultValue;
        }
    }
}
