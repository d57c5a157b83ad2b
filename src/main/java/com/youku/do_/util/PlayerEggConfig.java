/*
 * Holds player debug switches read once from the "player_egg" shared preferences: the decoder
 * type, whether native libraries load from the SD card, and whether H.265 is used. init must run
 * after Profile.mContext is set, and until it succeeds the getters log a message and return false.
 * A debug system property can force SD loading on regardless of the stored value.
 */
package com.youku.do_.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.youku.nativeplayer.Profile;
import com.youku.uplayer.LogTag;

public class PlayerEggConfig{
    private SharedPreferences preferences;
    private String decodeType = "player_decode_default";
    private boolean loadSoFromSd;//true 优先加载sd卡上的so
    private boolean initialized = false;
    private boolean useH265;

    PlayerEggConfig() {
    }

    public void init(){
        Logger.logDebug(LogTag.TAG_PLAYER,"PlayerEgg init --> Profile.mContext != null :" + (Profile.mContext != null) + " / isInitData :" + initialized);

        // init does nothing when there is no context yet or after a successful load, so it can be
        // called repeatedly and retried later.
        if (Profile.mContext != null && !initialized) {
            preferences = Profile.mContext.getSharedPreferences("player_egg",isGingerbreadOrAbove()?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
            if (preferences != null) {
                decodeType = preferences.getString("player_decode", "player_decode_default");
                loadSoFromSd = preferences.getBoolean("player_load_so", false);
                // A debug.youkuplayer.nativeload value of 1 overrides a false preference. Any
                // other value, or a failed read that yields the default 0, keeps the stored
                // preference.
                if (SystemPropertiesUtil.getInt("debug.youkuplayer.nativeload", 0) == 1) {
                    loadSoFromSd = true;
                }
                useH265 = preferences.getBoolean("player_use_h265", false);
                // Set only after every value has been read, so the getters never see a partial
                // load.
                initialized = true;
                Logger.logDebug(LogTag.TAG_PLAYER,"PlayerEgg init --> player_decode :" + decodeType +" / player_load_so :" + loadSoFromSd);
            }
        }
    }

    public static PlayerEggConfig getInstance() {
        return PlayerEggConfigHolder.instance;
    }

    public boolean isLoadSoFromSd() {
        if (!initialized) {
            Logger.logInfo(LogTag.TAG_PLAYER,"PlayerEgg isLoadSoFromSD --> is not init data.");
            return false;
        }
        return loadSoFromSd;
    }

    public boolean isUseH265() {
        if (!initialized) {
            Logger.logInfo(LogTag.TAG_PLAYER,"PlayerEgg useH265 --> is not init data.");
            return false;
        }
        return useH265;
    }

    private static boolean isGingerbreadOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
