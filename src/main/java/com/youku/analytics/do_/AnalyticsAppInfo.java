/*
 * Keeps the application context given to init and answers questions about the app from it: its
 * version name and whether it is built debuggable. It also returns the device's utdid from
 * UTDevice for any context passed in.
 */
package com.youku.analytics.do_;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ut.device.UTDevice;

public class AnalyticsAppInfo {

    private static Context appContext = null;

    public static void init(Context context) {
        // Stores the application context rather than the one passed in. init must run before
        // getAppVersion, which uses appContext without a null check.
        appContext = context.getApplicationContext();
    }

    public static String getUtdid(Context context) {
        return UTDevice.getUtdid(context);
    }

    /**
     * 获取当前应用的版本 空字符串表示获取失败
     */
    public static String getAppVersion() {
        PackageManager pm = appContext.getPackageManager();
        String ver = "";
        try {
            ver = pm.getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    public static boolean isDebuggable() {
        // Before init, appContext is null and the app counts as not debuggable.
        if (appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        return false;
    }
}
