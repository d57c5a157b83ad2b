/*
 * Sends both kinds of message to the Android log under one tag: log at debug level, logMessage at
 * info level.
 */
package com.youku.playerservice.util;

import android.util.Log;

/**
 * Playback milestones for debugging.
 */
public class DebugLog {
    private static final String TAG = "PlayerDebug";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }
}
