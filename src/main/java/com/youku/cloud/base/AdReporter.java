package com.youku.cloud.base;

import com.youku.cloud.module.AdItem;

/**
 * Reports what became of an ad. No ad server is wired yet, so nothing is sent.
 */
public class AdReporter {
    public static void reportExposure(AdItem ad) {
    }

    public static void reportView(AdItem ad) {
    }

    public static void reportClose(AdItem ad) {
    }

    public static void reportEnd(AdItem ad) {
    }

    public static void reportEvent(String appKey, int type, int position, int event) {
    }
}
