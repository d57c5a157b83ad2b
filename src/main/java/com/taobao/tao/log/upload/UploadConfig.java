/*
 * Holds upload throttling settings in one shared instance: limits from a map become an interval in
 * ms, a maximum log count and a maximum size in bytes, which exceedsLimits checks. start() opens
 * an upload window and sets a cooldown end; isNetworkAllowed passes only while that window is
 * open, and isCooldownOver closes it once the cooldown has passed, so the result of one check
 * depends on the other. reset() closes the window and clears the network list without touching the
 * limits.
 */
package com.taobao.tao.log.upload;

import android.content.Context;
import android.util.Log;

import com.taobao.tao.log.LogFileUtils;
import com.taobao.tao.log.TLogGlobals;

import java.util.Map;

public class UploadConfig {

    private static final String TAG = UploadConfig.class.getSimpleName();

    private static UploadConfig instance = new UploadConfig();
    private Map<String, Integer> limits;
    private Map<String,String> extras;
    private String[] allowedNetworks;

    /**
     * Until applyLimits runs, interval (30) and maxLogSize (200) are compared unscaled;
     * applyLimits converts them to ms and bytes.
     */
    private int interval = 30;
    private int maxLogCount = 30;
    private int maxLogSize = 200;
    /**
     * Stays -1 until setUploadInterval gets a positive value.
     */
    private long uploadInterval = -1;

    private long nextAllowedTime = -1;
    private long lastStart = -1;
    private int uploadMode = 1;

    private boolean idle = true;

    public static UploadConfig getInstance(){
        return instance;
    }

    /**
     * Takes seconds, stores ms and caps at one hour: 90 becomes 90000, 7200 becomes 3600000; zero
     * or negative leaves the old value.
     */
    public void setUploadInterval(long interval){
        if(interval > 0){
            if(interval <= 3600){
                uploadInterval = interval * 1000;
            }else{
                uploadInterval = 3600000;
            }
        }
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setUploadMode(int mode){
        uploadMode = mode;
    }

    public void setAllowedNetworks(String[] networks){
        this.allowedNetworks = networks;
    }

    /**
     * Out-of-range values fall back to defaults: interval outside 10..120 s becomes 30, logNum
     * outside 1..100 becomes 30, logSize outside 100..200 KB becomes 200. E.g. interval 60 gives
     * 60000 ms and logSize 150 gives 153600 bytes.
     */
    public void applyLimits(Map<String, Integer> limits) {
        this.limits = limits;
        if (limits.containsKey("interval")) {
            interval = this.limits.get("interval");
            if (interval > 2 * 60 || interval < 10) {
                interval = 30;
            }
        }
        // The scaling runs on every call even without the key, so a second call lacking "interval"
        // multiplies the already scaled value again; the same holds for maxLogSize.
        interval = interval * 1000;
        if (limits.containsKey("logNum")) {
            maxLogCount = this.limits.get("logNum");
            if (maxLogCount > 100 || maxLogCount < 1) {
                maxLogCount = 30;
            }
        }

        if (limits.containsKey("logSize")) {
            maxLogSize = this.limits.get("logSize");
            if (maxLogSize > 200 || maxLogSize < 100) {
                maxLogSize = 200;
            }
        }
        maxLogSize = maxLogSize * 1024;
    }

    public void start() {
        idle = false;
        // With the default uploadInterval of -1 this end lies before now, so isCooldownOver
        // returns true at once.
        nextAllowedTime = System.currentTimeMillis() + uploadInterval;
        lastStart = System.currentTimeMillis();
    }

    public void reset() {
        allowedNetworks = null;
        idle = true;
        nextAllowedTime = -1;
        lastStart = -1;
    }

    /**
     * True as soon as any one limit is reached; a limit of zero or less disables its check. After
     * applyLimits, size is compared in bytes and interval in ms, e.g. size 204800 against the
     * default 200 KB gives true.
     */
    public boolean exceedsLimits(int size, int count, long interval) {
        return ((maxLogCount > 0 && count >= maxLogCount) ||
                (maxLogSize > 0 && size >= maxLogSize) ||
                (this.interval > 0 && interval >= this.interval));
    }

    public boolean isNetworkAllowed() {
        // Until start() is called no network is allowed, since idle starts true.
        if (idle) {
            return false;
        }

        Context context = TLogGlobals.getContext();
        final String networkType = getNetworkType(context);
        // Matching ignores case; a null context gives a null type, which matches no entry, so a
        // configured list then rejects every network.
        if (allowedNetworks != null && allowedNetworks.length > 0) {
            for (String type : allowedNetworks) {
                if (type.equalsIgnoreCase(networkType)) {
                    return true;
                }
            }
            return false;
        }

        // without a configured list any network is accepted
        return true;
    }

    private String getNetworkType(Context context) {

        if (context == null) {
            return null;
        }

        return LogFileUtils.getNetworkType(context);
    }

    public int getUploadMode(){
        return uploadMode;
    }

    public boolean isCooldownOver() {
        // Nothing is running, so there is no cooldown to wait out.
        if (idle) {
            return true;
        }
                
        long current = System.currentTimeMillis(); 
        Log.i(TAG, "The remain time is : " + (nextAllowedTime - current));
        if(current < nextAllowedTime){
            return false;
        }
        
        // Passing the cooldown ends the window: idle becomes true, and isNetworkAllowed returns
        // false until start() is called again.
        idle = true;
        return true;
    }
}
