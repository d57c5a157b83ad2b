/* Stands in for Baidu Push's constants: the login type that PushManager.startWork is given. */
package com.baidu.android.pushservice;

public class PushConstants {

    /** Binds with the app's API key. */
    public static final int LOGIN_TYPE_API_KEY = 0;
}
