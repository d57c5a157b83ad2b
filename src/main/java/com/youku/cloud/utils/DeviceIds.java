/*
 * Reads device, screen and network facts through the application context from AppInfo. Several
 * getters turn a null or an exception into an empty string. getGuid hashes the mac and two copies
 * of the Android id into one MD5 hex string. deviceType, networkType and clientIp reduce system
 * state to a few fixed answers.
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ut.device.UTDevice;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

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
        // A null id becomes an empty string, so getImei, getGuid and the aliases never get null
        // from here.
        return id == null ? "" : id;
    }

    public static String getImei() {
        return getDeviceId();
    }

    public static String getMac() {
        try {
            // Any exception gives an empty string. Whatever the Wi-Fi manager returns is passed
            // through unchanged.
            WifiManager wifi = (WifiManager) ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGuid() {
        // With mac m and id a, the hashed input is "m&a&a", because getImei returns the same
        // Android id. A null mac becomes the text null.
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

    // The same ids under the names that the URL builders use.
    public static String androidId() { return getDeviceId(); }
    public static String deviceIdentity() { return getDeviceId(); }
    public static String imei() { return getImei(); }
    public static String macAddress() { return getMac(); }
    public static String guid() { return getGuid(); }

    public static String deviceType() {
        // Keeps only the size bits of screenLayout. Large and extra large count as pad; undefined,
        // small and normal count as phone.
        int size = ctx().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static int screenWidth() { return ctx().getResources().getDisplayMetrics().widthPixels; }
    public static int screenHeight() { return ctx().getResources().getDisplayMetrics().heightPixels; }
    public static int densityDpi() { return ctx().getResources().getDisplayMetrics().densityDpi; }

    /** 1 on Wi-Fi, 2 on a mobile network, 0 offline or other. */
    public static int networkType() {
        NetworkInfo info = NetworkUtil.activeNetwork();
        // A connecting network, or a disconnected one, counts as offline.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // A connected network of any other type, such as ethernet, also gives 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }

    public static String networkName() {
        NetworkInfo info = NetworkUtil.activeNetwork();
        // This is the type name, such as WIFI or MOBILE, or an empty string when there is no
        // active network.
        return info == null ? "" : info.getTypeName();
    }

    private static TelephonyManager phone() {
        // The service is looked up again on each call. operator and carrierInfo check it for null
        // before use.
        return (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String operator() {
        String name = phone() == null ? null : phone().getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String carrierInfo() {
        String code = phone() == null ? null : phone().getSimOperator();
        // This is the SIM operator's code, not its name. It is an empty string when unavailable.
        return code == null ? "" : code;
    }

    public static String systemInfo() {
        // The format is android;release;brand;model, joined by semicolons.
        return "android;" + Build.VERSION.RELEASE + ";" + Build.BRAND + ";" + Build.MODEL;
    }

    /** The first IPv4 address of an interface that is up, else the loopback address. */
    public static String clientIp() {
        try {
            // Interfaces and addresses are walked in the order the system lists them. The first
            // non-loopback IPv4 address on an interface that is up wins, and IPv6 addresses are
            // skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                    if (nif.isUp() && !a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // fall back below
        }
        // Reached when no address qualifies or the listing throws.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
