package com.youku.cloud.utils;

import android.content.Context;

import com.youku.analytics.AnalyticsAgent;
import com.youku.cloud.player.PlayerApplication;

/**
 * The app as the player SDK sees it; nothing sets the context apart from PlayerApplication.
 */
public class AppInfo {

    public static Context getContext() {
        return PlayerApplication.getApplication();
    }

    /** The analytics app key the SDK was started with. */
    public static String getAppKey() {
        return AnalyticsAgent.appKey;
    }
}
