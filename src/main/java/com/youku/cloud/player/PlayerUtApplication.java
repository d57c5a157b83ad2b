package com.youku.cloud.player;

import com.ut.mini.IUTApplication;

/**
 * What UT analytics asks about the app: its version and whether it is a debug build.
 */
public class PlayerUtApplication implements IUTApplication {

    @Override
    public String getUTAppVersion() {
        try {
            return PlayerApplication.getApplication().getPackageManager()
                    .getPackageInfo(PlayerApplication.getApplication().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean isUTLogEnable() {
        return (PlayerApplication.getApplication().getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
