package com.youku.cloud.utils;

import android.content.Context;

import com.youku.cloud.player.PlayerApplication;

/**
 * The app as the player SDK sees it; nothing sets the context apart from PlayerApplication.
 */
public class AppInfo {

    public static Context getContext() {
        return PlayerApplication.getApplication();
    }
}
