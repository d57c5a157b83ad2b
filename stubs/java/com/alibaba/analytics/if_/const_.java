// Stands in for the analytics SDK's log call: the line goes to logcat.
package com.alibaba.analytics.if_;

import android.util.Log;

public class const_ {
    public static void if__8(String tag, String msg) {
        Log.d(tag, msg);
    }
}
