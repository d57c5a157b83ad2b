package com.youku.playerservice.util;

/**
 * Stream types by the format code a BitStream carries (DolbySupport): 2 standard, 1 high, 0 super,
 * 4 1080p, 99 Dolby; blu-ray and 4K, which no stream of this player has, get codes of their own.
 */
public class Constants {
    public static class STREAM_TYPE {
        public static final int HLS2_SD = 2, HLS2_SD_H265 = 2, FLV = 2, FLV_HD = 2;
        public static final int HLS2_HD = 1, HLS2_HD_H265 = 1, MP4_HD = 1, MP4 = 1;
        public static final int MP4_HD_H265 = 0, HD3 = 0, HD2 = 0, MP4_HD2 = 0;
        public static final int MP4_HD2_H265 = 4, HLS2_HD2 = 4;
        public static final int HLS2_HD3 = 6, MP4_HD3 = 6;
        public static final int MP4_4K = 7, MP4_HD4 = 7;
        public static final int HD3_V2 = 99;
    }
}
