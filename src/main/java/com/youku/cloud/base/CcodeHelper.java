package com.youku.cloud.base;

import android.text.TextUtils;

import com.youku.cloud.utils.HashUtils;

/**
 * The channel code by which the servers know a client app.
 */
class CcodeHelper {

    static String ccode(String clientId) {
        return TextUtils.isEmpty(clientId) ? "" : "01" + HashUtils.md5(clientId).substring(0, 6);
    }
}
