package com.youku.playerservice;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Milestones of the current play request, in ms since the request began.
 */
public class PlayTimeTrace {
    private static long begin;
    public static final Map<String, Long> marks = new LinkedHashMap<String, Long>();

    public static synchronized void reset() {
        begin = SystemClock.uptimeMillis();
        marks.clear();
    }

    public static synchronized void mark(String name) {
        marks.put(name, SystemClock.uptimeMillis() - begin);
    }
}
