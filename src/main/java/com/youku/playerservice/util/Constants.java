package com.youku.playerservice.util;

/**
 * Stream types by the format numbers the player gives them (see data.DolbySupport): 2 standard,
 * 1 high, 0 super, 4 1080p; blu-ray and 4K have no stream here.
 */
public class Constants {
    public interface STREAM_TYPE {
        int HLS2_SD = 2;
        int HLS2_SD_H265 = 2;
        int HLS2_HD = 1;
        int HLS2_HD_H265 = 1;
        int MP4_HD = 1;
        int MP4_HD_H265 = 0;
        int HD3 = 0;
        int MP4_HD2_H265 = 4;
        int HLS2_HD2 = 4;
        int HLS2_HD3 = 6;
        int MP4_HD3 = 6;
        int MP4_4K = 7;
        int MP4_HD4 = 7;
    }
}
