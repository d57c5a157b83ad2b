// Stands in for the UPS client's debug log helper.
package com.youku.upsplayer.util;

import android.util.Log;

public class CommonUtil2 {
    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
