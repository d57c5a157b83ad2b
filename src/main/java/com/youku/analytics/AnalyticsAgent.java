package com.youku.analytics;

import android.app.Application;

import com.youku.analytics.do_.AnalyticsAppInfo;
import com.youku.analytics.do_.HitFieldFilter;

/**
 * Analytics entry point; it keeps the settings it is started with for the hits sent later, gives
 * AnalyticsAppInfo its context and has HitFieldFilter listen for the fields to strip.
 */
public class AnalyticsAgent {

    public static Application application;
    public static boolean debug;
    public static String appKey;
    public static String channel;
    public static String userAgent;

    public static void init(Application app, Application context, boolean isDebug, String key, String ch, String ua) {
        application = app;
        debug = isDebug;
        appKey = key;
        channel = ch;
        userAgent = ua;
        AnalyticsAppInfo.init(context);
        HitFieldFilter.getInstance().registerConfigListener();
    }
}
