/*
 * Writes every message at Android debug level. debug and log only pass their arguments on to d.
 */
package com.youku.cloud.utils;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }
}
