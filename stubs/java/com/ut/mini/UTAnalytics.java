// Stands in for the UT analytics SDK: trackers per app key that keep their hits in memory.
package com.ut.mini;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class UTAnalytics {

    private static final UTAnalytics instance = new UTAnalytics();
    private final Map<String, UTTracker> trackers = new HashMap<String, UTTracker>();
    private final UTTracker defaultTracker = new UTTracker();
    public Application application;
    public IUTApplication appInfo;
    public boolean autoPageTrack = true;

    public static UTAnalytics getInstance() {
        return instance;
    }

    public void setAppApplicationInstance(Application app, IUTApplication info) {
        application = app;
        appInfo = info;
    }

    public void turnOffAutoPageTrack() {
        autoPageTrack = false;
    }

    public synchronized UTTracker getTrackerByAppkey(String appKey) {
        UTTracker t = trackers.get(appKey);
        if (t == null) {
            t = new UTTracker();
            trackers.put(appKey, t);
        }
        return t;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }
}
