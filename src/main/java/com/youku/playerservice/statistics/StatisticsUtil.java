package com.youku.playerservice.statistics;

import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.util.MappingTableUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the trackers: names of formats and decoders, and the UT custom hit (event 19999) that
 * carries each record, its dimensions and measures as text.
 */
public class StatisticsUtil {

    /** Format 99 is named after the text behind "hd3v2" in its Dolby stream type. */
    public static String getVideoFormat(int format, String dolbyStreamType) {
        return format != 99 ? MappingTableUtil.getQualityName(format) : MappingTableUtil.extractHd3v2Suffix(dolbyStreamType);
    }

    public static String getDecodingType(VideoPlayInfo info) {
        return (info != null && info.isDrmEnabled() ? DecodingType.HARDWARE.ordinal() : DecodingType.SOFTWARE.ordinal()) + "";
    }

    /** -1 and 3 let the player choose the quality. */
    public static boolean isAutoMode(PlayerParams params) {
        return params.getStreamType() == -1 || params.getStreamType() == 3;
    }

    /** Null or non-numeric text gives 0. */
    public static double parseNumber(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void reportTrack(String page, String arg1, Map<String, String> dimensions, Map<String, Double> measures) {
        Map<String, String> properties = new HashMap<String, String>(dimensions);
        for (Map.Entry<String, Double> e : measures.entrySet()) {
            properties.put(e.getKey(), String.valueOf(e.getValue()));
        }
        UTAnalytics.getInstance().getDefaultTracker().send(
                new UTOriginalCustomHitBuilder(page, 19999, arg1, "", "", properties).build());
    }

    public static void reportEvent(String page, String arg1, Map<String, String> dimensions, Map<String, Double> measures) {
        reportTrack(page, arg1, dimensions, measures);
    }
}
