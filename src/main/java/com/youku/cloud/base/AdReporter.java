package com.youku.cloud.base;

import com.youku.cloud.module.AdItem;
import com.youku.cloud.utils.HttpClient2;
import com.youku.cloud.utils.http.RequestParams;

/**
 * Reports what became of an ad to the ad server, in the background: its exposure, view, close and
 * end, and the player's ad events. Nothing is reported for no ad.
 */
public class AdReporter {
    private static final String REPORT_URL = "https://ad.api.3g.youku.com/report";

    private static void report(String type, AdItem ad) {
        if (ad != null) {
            RequestParams params = new RequestParams();
            params.put("type", type);
            params.put("id", ad.ID);
            HttpClient2.getInstance().post(REPORT_URL, params, null);
        }
    }

    public static void reportExposure(AdItem ad) {
        report("exposure", ad);
    }

    public static void reportView(AdItem ad) {
        report("view", ad);
    }

    public static void reportClose(AdItem ad) {
        report("close", ad);
    }

    public static void reportEnd(AdItem ad) {
        report("end", ad);
    }

    /** event 300 is an ad shown, 301 one left; type 3 and position 10 are the pause ad's. */
    public static void reportEvent(String appKey, int type, int position, int event) {
        RequestParams params = new RequestParams();
        params.put("type", "event");
        params.put("appkey", appKey);
        params.put("adtype", type);
        params.put("position", position);
        params.put("event", event);
        HttpClient2.getInstance().post(REPORT_URL, params, null);
    }
}
