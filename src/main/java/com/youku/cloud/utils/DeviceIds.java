package com.youku.cloud.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.ut.device.UTDevice;

/**
 * Identifiers of this device and app sent with statistics. No phone id is read: imei falls back to
 * the Android id.
 */
public class DeviceIds {

    private static Context ctx() {
        return AppInfo.getContext();
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(ctx().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getImei() {
        return getDeviceId();
    }

    public static String getMac() {
        try {
            WifiManager wifi = (WifiManager) ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGuid() {
        return HashUtils.md5(getMac() + "&" + getImei() + "&" + getDeviceId());
    }

    public static String getOuid() {
        return UTDevice.getUtdid(ctx());
    }

    public static String getVersion() {
        try {
            return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
