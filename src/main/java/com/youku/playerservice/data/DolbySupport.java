package com.youku.playerservice.data;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The UPS stream types the player knows, Dolby ones included. Formats: 5 fluent, 2 standard,
 * 1 high, 0 super, 4 1080p, 99 Dolby.
 */
public class DolbySupport {
    private static final Map<String, StreamDesc> TYPES = new LinkedHashMap<String, StreamDesc>();

    private static void add(String name, String url, int format, boolean h265) {
        TYPES.put(name, new StreamDesc(name, url, format, h265));
    }

    static {
        add("3gphd", "3gp", 5, false);
        add("flvhd", "flv", 2, false);
        add("mp4hd", "mp4", 1, false);
        add("mp4hd2", "hd2", 0, false);
        add("mp4hd3", "hd3", 4, false);
        add("mp5hd", "mp4", 1, true);
        add("mp5hd2", "hd2", 0, true);
        add("mp5hd3", "hd3", 4, true);
        add("mp4hd3v2sdr_dolby", "dolby", 99, false);
        add("mp4hd3v2sdr_atmos", "dolby", 99, false);
        add("mp5hd3v2vision_dolby", "dolby", 99, true);
        add("mp5hd3v2vision_atmos", "dolby", 99, true);
        add("mp5hd3v2hdr_dolby", "dolby", 99, true);
        add("mp5hd3v2hdr_atmos", "dolby", 99, true);
    }

    /** null for a type the player can't play. */
    public static StreamDesc parseStreamDesc(String streamType) {
        return TYPES.get(streamType);
    }

    /** The Dolby stream types to ask UPS for (DolbyStreamTypes), comma-separated. */
    public static String getDolbyStreams() {
        return TextUtils.join(",", new DolbyStreamTypes(null));
    }
}
