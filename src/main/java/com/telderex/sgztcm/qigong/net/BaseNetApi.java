/*
 * Holds the server base addresses shared by the network API classes and the context each one was
 * built with. It also reads the saved login token for requests that need one.
 */
package com.telderex.sgztcm.qigong.net;

import android.content.Context;

import com.telderex.sgztcm.qigong.common.util.SharedManager;

public class BaseNetApi {

    protected static final String TAG = BaseNetApi.class.getName();

    /* URL 地址 */
    public static String DOMAIN_URL = "http://app.example/";
    public static String BASE_URL = "http://app.example/mobileClient/";
    public static String BASE_PICTURE_URL = "http://store.example/";
    public static String BASE_DOWNLOAD_URL = "http://app.example/h5/download/";

    protected Context mContext;

    public BaseNetApi(Context context) {
        mContext = context;
    }

    protected String getToken() {
        // Returns an empty string when no token has been saved.
        return SharedManager.userConfig.getString("user_token", "");
    }

}
