package com.youku.cloud.utils;

import android.content.Context;
import android.os.Build;

import com.youku.analytics.AnalyticsAgent;
import com.youku.cloud.player.PlayerApplication;

/**
 * The app as the player SDK sees it; nothing sets the context apart from PlayerApplication.
 */
public class AppInfo {

    /** The User-Agent of the SDK's own requests. */
    public static String userAgent = "YoukuCloudSDK/6.2.0.1 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";

    public static Context getContext() {
        return PlayerApplication.getApplication();
    }

    /** The analytics app key the SDK was started with. */
    public static String getAppKey() {
        return AnalyticsAgent.appKey;
    }
}
