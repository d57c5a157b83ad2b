package com.taobao.tao.log;

import android.util.Log;

/**
 * Monitoring points of the command flow, written to logcat.
 */
public class MonitorReporter {
    public static void reportEvent(String module, String point, String arg) {
        Log.i("TLog.Monitor", module + " " + point + " " + arg);
    }
}
