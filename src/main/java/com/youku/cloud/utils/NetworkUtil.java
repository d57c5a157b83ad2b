/*
 * Reads the active network from the system connectivity service, through the application context
 * from AppInfo.
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetworkUtil {

    public static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppInfo.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service or an active network is missing, so callers must check for
        // null.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // Only a connected network counts as available. One that is still connecting does not.
        return info != null && info.isConnected();
    }
}
