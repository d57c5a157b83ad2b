package com.youku.analytics.do_;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ut.device.UTDevice;

public class do_ {

    private static Context if__3 = null;

    public static void if__3(Context context) {
        if__3 = context.getApplicationContext();
    }

    public static String if__4(Context context) {
        return UTDevice.getUtdid(context);
    }

    /**
     * 获取当前应用的版本 空字符串表示获取失败
     */
    public static String if__5() {
        PackageManager pm = if__3.getPackageManager();
        String ver = "";
        try {
            ver = pm.getPackageInfo(if__3.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    public static boolean if__6() {
        if (if__3 != null && (if__3.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        return false;
    }
}
