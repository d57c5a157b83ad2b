/*
 * Makes a device identifier by joining a compact timestamp, one random digit and the UTDID from
 * UTDevice, then hashing the result with MD5 into lowercase hex. Because both the time and the
 * digit change, separate calls usually give different values.
 */
package com.youku.playerservice.util;

import android.content.Context;

import com.ut.device.UTDevice;
import com.youku.do_.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a device id from the current time, a random digit and the UTDID.
 */
public class DeviceIdUtil {
    private static boolean initialized = false;
    public static Map<String, String> cache = new HashMap<String, String>();

    public static String deviceId;

    /**
     * The result is the 32-character hex MD5 of the joined string, or an empty string if MD5 is
     * not available.
     */
    public static String generateDeviceId(Context context) {
        initialized = true;

        String d = timestampString()
                + randomDigit()
                + UTDevice.getUtdid(context);

        return md5(d);
    }

    public static int randomDigit() {
        // Math.random() is below 1, so the result is a single digit from 0 to 9.
        return (int) (Math.random() * 10);
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so the hash depends on how the
            // platform encodes the input.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) // pad each byte to two hex digits
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.logWarnDefault("Util.md5()", e);
        }
        return "";
    }

    /**
     * The format uses hh, a 12-hour clock. Stripping separators leaves 14 digits; substring(2)
     * drops the first two, and appending "000" gives a 15-character string.
     */
    public static String timestampString() {
        String s = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        s = s.replace("-", "")
                .replace("-", "")
                .replace(":", "")
                .replace(":", "")
                .replace(" ", "");
        return s.substring(2) + "000";
    }
}
