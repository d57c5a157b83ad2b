// Stands in for the UPS client's log helper: the line goes to logcat.
package com.youku.upsplayer.util;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
