// Stands in for the trace logging module: levels written to the Android log.
package com.youku.logging;

import android.util.Log;

public class TraceLogger {

    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /** The static front the player data classes log through. */
    public static class Logger {
        private static final TraceLogger log = new TraceLogger();

        public static void logDebug(String tag, String msg) {
            log.debug(tag, msg);
        }

        public static void logInfo(String tag, String msg) {
            log.info(tag, msg);
        }
    }
}
