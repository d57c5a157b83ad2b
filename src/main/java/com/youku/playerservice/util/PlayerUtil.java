package com.youku.playerservice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.youku.cloud.player.YoukuProfile;

import java.net.URLEncoder;

public class PlayerUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 1 for wifi, 2 for mobile data, 0 without a network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * The device's class as the width in pixels of its short screen side.
     */
    public static int getDeviceLevel(Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * An encoded id ("XMTIz...") holds letters; a plain video id is only digits.
     */
    public static boolean isValidVideoEncodeId(String vid) {
        return !TextUtils.isEmpty(vid) && !TextUtils.isDigitsOnly(vid);
    }

    public static String getClientId(Context context) {
        return YoukuProfile.clientId;
    }

    public static String encodeForRequest(String value) {
        try {
            return value == null ? null : URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String encodeCkey(String ckey) {
        return encodeForRequest(ckey);
    }
}
