package com.youku.analytics;

import com.youku.analytics.do_.HitFieldFilter;

import java.util.Map;

/**
 * Custom hits: they pass the field rules of HitFieldFilter on their way to the UT default tracker.
 */
public class AnalyticsTracker {

    public static void trackCustomEvent(String pageName, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        HitFieldFilter.getInstance().sendCustomHit(pageName, eventId, arg1, arg2, arg3, args);
    }
}
