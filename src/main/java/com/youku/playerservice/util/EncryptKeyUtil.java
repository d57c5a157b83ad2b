/*
 * Manages a six-digit key index and encrypts strings with SecurityGuard's static data encryption
 * component. Two separate values are kept. latestKeyIndex is loaded once from the "KEY_INDEX"
 * shared preferences and cached by getKeyIndex. keyIndex is replaced with fresh random digits by
 * refreshKeyIndex. encryptWithNewKey refreshes keyIndex before every encryption, and
 * getCurrentKeyIndex tells the caller which index was used.
 */
package com.youku.playerservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import java.security.SecureRandom;
import java.util.Random;

public class EncryptKeyUtil {
    public static final String TAG = EncryptKeyUtil.class.getSimpleName();
    public static String keyIndex = "123456";
    /**
     * Empty until the first getKeyIndex call; after that the cached value is returned and the
     * preferences are not read again.
     */
    public static String latestKeyIndex = "";

    public static String getKeyIndex(Context context) {
        String keyIndex = "";
        if(!TextUtils.isEmpty(latestKeyIndex)) {
            keyIndex = latestKeyIndex;
            Log.d(TAG, "getKeyIndex latestKeyIndex:" + latestKeyIndex);
        } else {
            SharedPreferences sharedPreference = context.getSharedPreferences("KEY_INDEX",
                    Context.MODE_PRIVATE);
            // A missing "key_index" entry yields the given default string, which is then cached
            // like a stored value.
            latestKeyIndex = sharedPreference.getString("key_index", "YOUR_APP_KEY");
            keyIndex = latestKeyIndex;
            Log.d(TAG, "get latestKeyIndex:" + latestKeyIndex);
        }
        return keyIndex;
    }

    public static String loadKeyIndex(Context context) {
        return getKeyIndex(context);
    }

    public static void refreshKeyIndex() {
            StringBuilder digits = new StringBuilder();
            int digit = 0;
            Random rand = new SecureRandom();
            // SecureRandom picks six digits from 0 to 9 and appends them as characters, so leading
            // zeros survive, as in "040917".
            for(int i = 0; i < 6; i++) {
                digit = rand.nextInt(10);
                digits.append(digit);
            }
            keyIndex = digits.toString();
    }

    public static String getCurrentKeyIndex(){
        return keyIndex;
    }

    public static String encryptWithNewKey(Context context, String paramters, String masterKey) {
        // The index changes on every call, so a caller that needs it must read getCurrentKeyIndex
        // after this returns and before another call refreshes it.
        refreshKeyIndex();
        return encrypt(context, keyIndex, paramters, masterKey);
    }

    public static String encrypt(Context context, String key, String params, String masterKey) {
        String encryptData = "";
        try {
            SecurityGuardManager secureJni = SecurityGuardManager.getInstance(context);
            IStaticDataEncryptComponent encrypt = secureJni.getStaticDataEncryptComp();
            // Any exception from the component, including failure to obtain it, is logged and
            // turns the result into an empty string.
            encryptData = encrypt.staticSafeEncrypt(16, params, key, masterKey);
        }catch(Exception e) {
            Log.d(TAG, "encryptRSAByWsg fail:" + e.getMessage());
            e.printStackTrace();
        }
        return encryptData;
    }
}
