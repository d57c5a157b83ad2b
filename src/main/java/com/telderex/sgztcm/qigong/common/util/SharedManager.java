/*
 * Holds three app-wide SharedPreferences files in static fields so other classes can read them
 * without a Context.
 */
package com.telderex.sgztcm.qigong.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference工具类
 */
public class SharedManager {
    /**
     * User配置信息
     */
    public static SharedPreferences userSetting;
    /**
     * App配置信息
     */
    public static SharedPreferences appConfig;
    /**
     * 基本信息
     */
    public static SharedPreferences userConfig;

    private static final String USER_CONFIG = "user_config";
    private static final String APP_CONFIG = "app_config";
    private static final String USER_SETTING = "user_setting";

    private SharedManager() {
    }

    /**
     * Must run before any field is read, since all three stay null until then. Each file is opened
     * with MODE_PRIVATE.
     */
    public static void init(Context context) {
    	userConfig = context.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        appConfig = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        userSetting = context.getSharedPreferences(USER_SETTING, Context.MODE_PRIVATE);
    }
    
}
