/*
 * Keeps custom statistics events in memory, in the list of one shared Tracker.
 */
package com.youku.playerservice.statistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Custom statistics events; the tracker keeps what it is given.
 */
public class StatsReporter {

    public static class Tracker {
        private static final Tracker instance = new Tracker();
        public final List<Map<String, String>> events = new ArrayList<Map<String, String>>();

        public static Tracker getInstance() {
            return instance;
        }

        /**
         * Adds the fields to the caller's args map and stores that map itself, so args must not be
         * null and later changes to it show in the kept event.
         */
        public synchronized void track(String page, String eventId, String arg1, String arg2, long arg3, Map<String, String> args) {
            args.put("page", page);
            args.put("eventId", eventId);
            args.put("arg1", arg1);
            args.put("arg2", arg2);
            args.put("arg3", String.valueOf(arg3));
            events.add(args);
        }
    }
}
