/*
 * Decides, once at class load, whether the UPS v2 path and the UPS compression module are on. A
 * "/sdcard/upsv2" or "/sdcard/upsv1" file forces the version; otherwise the version comes from an
 * Orange config value, and compression is always read from Orange. The first isCompressAllowed
 * call also switches compression off for good unless total memory exceeds 3500 million bytes.
 */
package com.youku.playerservice.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.youku.do_.util.Logger;
import com.youku.do_.util.OrangeConfigProxy;

import java.io.File;

public class UpsSwitch {
    private static boolean upsV2Enabled = false; // 是否使用UPS2.0
    private static boolean compressEnabled = false; // 是否使用ups压缩模块
    /**
     * -1 means memory has not been measured yet; any other value, including 0, stops
     * isCompressAllowed from measuring again.
     */
    private static long totalMemory = -1;

    /**
     * Set when a device file chose the version, which stops the Orange value from overriding it.
     */
    static boolean switchForced = false; // 配置或文件中配置ups版本

    static {
        // upsv2 is checked first, so when both files exist version 2 wins. The files are read only
        // once, at class load.
        File file = new File("/sdcard/upsv2");
        if (file != null && file.exists()) {
            upsV2Enabled = true;
            switchForced = true;
        } else {
            file = new File("/sdcard/upsv1");
            if (file != null && file.exists()) {
                upsV2Enabled = false;
                switchForced = true;
            }
        }

        if (!switchForced) {
            upsV2Enabled = readOrangeSwitch("ups_v2_switch");
        }

        // Compression is read from Orange whether or not a file chose the version.
        compressEnabled = readCompressOrange("ups_v2_compress");

        Logger.logDebug("UpsSwitch", "set sUseUpsV2: " + upsV2Enabled);
    }

    public static boolean isUpsV2Enabled(Context context) {
        // The context is not used; the value is fixed once the class has loaded.
        return upsV2Enabled;
    }

    public static boolean isCompressEnabled() {
        // Returns the Orange value as is, unless isCompressAllowed has already applied the memory
        // check.
        return compressEnabled;
    }

    public static boolean isCompressAllowed(Context context) {
        if(totalMemory < 0) {
            totalMemory = getTotalMemory(context);
            // Bytes are divided by 1,000,000, so 4,000,000,000 gives 4000 and keeps compression,
            // while 3,000,000,000 gives 3000 and turns it off. A result of 0 also turns it off.
            compressEnabled = compressEnabled && (totalMemory / 1000000 > 3500);
            Logger.logDebug("UpsSwitch", "getTotalMemory: " + totalMemory);
            Logger.logDebug("UpsSwitch", "compress: " + compressEnabled);
        }

        return compressEnabled;
    }

    /**
     * 获取orange开关值，默认为关闭
     */
    private static boolean readOrangeSwitch(String namespace) {
        // The namespace is used as the config group, and the key is always "ups_v2_switch" with a
        // default of "0". Only an integer value of exactly 1 turns the switch on; a value that is
        // not an integer is caught and gives false.
        boolean useUpsV2 = false;
        if (!TextUtils.isEmpty(namespace)) {
            try {
                int config = Integer.parseInt(OrangeConfigProxy.getInstance()
                        .getConfig2(namespace, "ups_v2_switch", "0"));
                useUpsV2 = (config == 1);
                Logger.logDebug("UpsSwitch", "orange config:" + config);
            } catch (Exception e) {
                e.getMessage();
                Logger.logInfo("UpsSwitch", "orange error");
            }
        }

        return useUpsV2;
    }

    /**
     * Same rules as readOrangeSwitch, for the "ups_v2_compress" key: only the value 1 enables it,
     * and a parse failure gives false.
     */
    private static boolean readCompressOrange(String namespace) {
        boolean compress= false;
        if (!TextUtils.isEmpty(namespace)) {
            try {
                int config = Integer.parseInt(OrangeConfigProxy.getInstance()
                        .getConfig2(namespace, "ups_v2_compress", "0"));
                compress= (config == 1);
                Logger.logDebug("UpsSwitch", "ups v2 compress orange config:" + config);
            } catch (Exception e) {
                e.getMessage();
                Logger.logInfo("UpsSwitch", "ups v2 compress orange error");
            }
        }

        return compress;
    }
    /**
     * Returns total device memory in bytes from ActivityManager.MemoryInfo.totalMem, or 0 below
     * JELLY_BEAN or when the reported total is not positive.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getTotalMemory(Context context) {
        long totalMemory = 0l;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            if (memoryInfo != null && memoryInfo.totalMem > 0) {
                totalMemory = memoryInfo.totalMem;
            }
        }

        return totalMemory;
    }

}
