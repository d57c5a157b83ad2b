// Stands in for the security guard SDK. Its encryption is a plain HMAC-SHA256 of the data under
// the key index, in Base64; no device key is involved.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.util.Base64;

import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static final SecurityGuardManager instance = new SecurityGuardManager();

    public static SecurityGuardManager getInstance(Context context) {
        return instance;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public String staticSafeEncrypt(int mode, String data, String keyIndex, String masterKey) {
                try {
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(new SecretKeySpec((keyIndex + masterKey).getBytes("UTF-8"), "HmacSHA256"));
                    return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
