package com.youku.playerservice.statistics;

import android.os.SystemClock;

/**
 * The start time of the playback being tracked; each new play request resets it.
 */
public class PlayStatsTracker {
    public static long startTime;

    public static void reset() {
        startTime = SystemClock.uptimeMillis();
    }
}
