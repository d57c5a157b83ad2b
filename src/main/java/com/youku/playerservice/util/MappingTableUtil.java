/*
 * Holds two fixed tables that map stream-type codes to display labels, plus helpers to look them
 * up. qualityNames serves getQualityName and resolveQualityName, and qualityLabels serves
 * getQualityLabel and getQualityLabelMap. Both lookups return null for a code that is not in the
 * table. Code 99 is special: resolveQualityName takes its label from the Dolby stream type string.
 */
package com.youku.playerservice.util;

import android.text.TextUtils;

import com.youku.playerservice.data.VideoPlayInfo;

import java.util.HashMap;
import java.util.Map;

public class MappingTableUtil {

    /**
     * Several codes deliberately share a label, and the literal 99 key gives the special format a
     * name in this table too.
     */
    private static Map<Integer, String> qualityNames = new HashMap<Integer, String>() {
        {
            put(Constants.STREAM_TYPE.HLS2_SD, "标清");
            put(Constants.STREAM_TYPE.HLS2_SD_H265, "标清");

            put(Constants.STREAM_TYPE.HLS2_HD, "高清");
            put(Constants.STREAM_TYPE.HLS2_HD_H265, "高清");
            put(Constants.STREAM_TYPE.MP4_HD, "高清");

            put(Constants.STREAM_TYPE.MP4_HD_H265, "超清");
            put(Constants.STREAM_TYPE.HD3, "超清");
            put(Constants.STREAM_TYPE.MP4_HD2_H265, "超清");
            put(99, "超清");

            put(Constants.STREAM_TYPE.HLS2_HD2, "1080P");
            put(Constants.STREAM_TYPE.HLS2_HD3, "蓝光");

            put(Constants.STREAM_TYPE.MP4_4K, "4K");
            put(Constants.STREAM_TYPE.MP4_HD4, "4K");
        }
    };

    public static String getQualityName(int qualityCode) {
        return qualityNames.get(qualityCode);
    }

    public static String resolveQualityName(VideoPlayInfo videoInfo) {
        // For any format other than 99 the table label is returned, possibly null; for 99 the
        // label is the text after "hd3v2" in the Dolby stream type.
        return videoInfo.getCurrentFormat() != 99 ? qualityNames.get(videoInfo.getCurrentFormat())
                : extractHd3v2Suffix(videoInfo.getDolbyStreamType());
    }

    /**
     * Extracts the part after "hd3v2" from the given stream type string.
     *
     * @return the extracted suffix, or NULL if there is none.
     */
    public static String extractHd3v2Suffix(String dolbyName) {
        String name = null;
        if (!TextUtils.isEmpty(dolbyName)) {
            // The split pattern has no regex metacharacters. For "xhd3v2yz" the pieces are "x" and
            // "yz", so "yz" is returned; text after a second "hd3v2" is cut off.
            String[] names = dolbyName.split("hd3v2");
            // When the marker is missing or nothing follows it, fewer than two pieces remain and
            // the method returns null.
            if (names != null && names.length > 1) {
                name = names[1];
            }
        }

        return name;
    }

    private static final Map<Integer, String> qualityLabels = new HashMap<Integer, String>() {
        {
            put(Constants.STREAM_TYPE.HLS2_SD, "标清");
            put(Constants.STREAM_TYPE.HLS2_HD, "高清");

            put(Constants.STREAM_TYPE.HLS2_HD2, "1080P");
            put(Constants.STREAM_TYPE.MP4_HD2_H265, "1080P");

            put(Constants.STREAM_TYPE.HLS2_HD3, "蓝光");
            put(Constants.STREAM_TYPE.MP4_HD3, "蓝光");
        }
    };

    public static String getQualityLabel(int qualityCode) {
        return qualityLabels.get(qualityCode);
    }

    public static Map<Integer, String> getQualityLabelMap() {
        // Returns the table itself, not a copy, so a caller's changes also affect getQualityLabel.
        return qualityLabels;
    }
}
