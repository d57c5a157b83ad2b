/*
 * Two static reporting helpers. initUt sends one custom analytics event that carries the current
 * time and a set of device identifiers. sendPlayStat posts per-playback statistics together with
 * the client id over HTTPS.
 */
package com.youku.cloud.base;

import com.ut.device.UTDevice;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTTracker;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.AppInfo;
import com.youku.cloud.utils.DeviceIds;
import com.youku.cloud.utils.HttpClient2;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UtReporter {

    public static void initUt() {
        Map<String,String> logeventArgs = new HashMap<String,String>();

        // The time part has no separators between hours, minutes and seconds. The same Date is
        // formatted again for the debug log, so both strings match.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        final Date initDay = new Date();
        logeventArgs.put("time", df.format(initDay));
        String pid = "YOUR_PID";
        logeventArgs.put("pid", pid);

        String utdid = UTDevice.getUtdid(AppInfo.getContext());
        logeventArgs.put("rguid", utdid);
        logeventArgs.put("ouid", DeviceIds.getOuid());
        logeventArgs.put("guid", DeviceIds.getGuid());

        logeventArgs.put("imei", DeviceIds.getImei());
        logeventArgs.put("mac", DeviceIds.getMac());
        logeventArgs.put("deviceid", DeviceIds.getDeviceId());

        logeventArgs.put("ver", DeviceIds.getVersion());

        // The identifiers reach the event only through logeventArgs. The other builder arguments
        // are fixed constants.
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder("YoukuApplication",19999,"","","",logeventArgs);
        UTTracker tracker = UTAnalytics.getInstance().getTrackerByAppkey("YOUR_UT_APPKEY");
        tracker.send(builder.build());

        Logger.debug("youku_ut", "UT init:"+df.format(initDay));

    }


    /**
     * Posts play statistics and passes no response handler, so the result is ignored.
     */
    public static void sendPlayStat(String vvid, String vid, long clb, int cf, int cpt, int full, String lang, int pc, int pt) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type","android");
        requestParams.put("vvid", vvid);
        requestParams.put("vid", vid);
        requestParams.put("cf", cf);
        requestParams.put("cpt", cpt);
        requestParams.put("full", full);
        requestParams.put("lang", lang);

        // Values are added exactly as passed, with no null checks, so a null vvid, vid or lang
        // reaches RequestParams unchanged.
        requestParams.put("pc", pc);
        requestParams.put("clb", clb);
        requestParams.put("pt", pt);
        // clientid is read from the static YoukuProfile field at call time, so whatever value it
        // holds then is what gets sent.
        requestParams.put("clientid", YoukuProfile.clientId);
        HttpClient2.getInstance().post("https://gm.mmstat.com/yt/youkuclb.beats.gif", requestParams, null);

    }

}
