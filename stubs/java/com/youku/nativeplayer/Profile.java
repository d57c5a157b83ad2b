// Stands in for the native player's global profile: the log switch and the app context.
package com.youku.nativeplayer;

import android.content.Context;

public class Profile {
    public static boolean logEnabled = false;
    public static Context mContext;
}
