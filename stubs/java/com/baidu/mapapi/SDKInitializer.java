/* Stands in for Baidu Map's initializer: the stand-ins need no setting up. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context applicationContext) {
    }
}
