/*
 * Turns a video's bit streams into a sorted list of QualityItems, each holding a label, a quality
 * code and a rank. Only streams in the current bit stream's language and with codes 0, 1, 2, 4 or
 * 5 are kept, and codes 0 and 4 also need player support. When the video has a supported stream
 * and HD3 is supported, a code-99 item is added. Unlike the label-only builder, items are not
 * merged when they share a label.
 */
package com.youku.playerservice.util;

import android.text.TextUtils;

import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.QualityItem;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.uplayer.MediaPlayerProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility for creating QualityItem list from VideoPlayInfo
 */
public class QualityListUtil {
    /**
     * Build a list containing QualityItems each mapping to a single supported format according to the given VideoPlayInfo
     *
     * @param videoInfo the given VideoPlayInfo
     * @return list of QualityItems, empty if no match found
     */
    public static List<QualityItem> buildQualityList(VideoPlayInfo videoInfo) {
        // Returned empty when videoInfo is null or has no bit streams.
        List<QualityItem> result = new ArrayList<QualityItem>();
        if (videoInfo == null || ListUtil.isEmpty(videoInfo.getBitStreams())) {
            return result;
        }

        List<BitStream> bitStreams = videoInfo.getBitStreams();
        List<QualityItem> items = new ArrayList<QualityItem>();
        for (BitStream bitStream : bitStreams) {
            // Streams whose language differs from the current bit stream are skipped.
            if (!bitStream.getLanguage().equals(videoInfo.getCurrentBitStream().getLanguage())) {
                continue;
            }
            if (bitStream.getQualityCode() == 9) {
                continue;
            }

            String name = getQualityName(bitStream.getQualityCode());
            int c = bitStream.getQualityCode();
            // Ranks are 0 for code 5, 1 for code 2, 2 for code 1, 3 for code 0 and 4 for code 4;
            // the code-99 item gets 5. The final order follows QualityItem's natural ordering.
            switch (c) {
                case 1:
                    items.add(new QualityItem(name, c, 2));
                    break;
                case 2:
                    items.add(new QualityItem(name, c, 1));
                    break;
                case 0:
                    // Code 0 is kept only with HD2 support, and code 4 only with HD3 support; in
                    // the code-4 case, continue moves on to the next stream.
                    if (MediaPlayerProxy.isHD2Supported()) {
                        items.add(new QualityItem(name, c, 3));
                    }
                    break;
                case 4:
                    if (!MediaPlayerProxy.isHD3Supported()) {
                        continue;
                    }
                    items.add(new QualityItem(name, c, 4));
                    break;
                case 5:
                    items.add(new QualityItem(name, c, 0));
                    break;
                default:
                    // Codes with no case, including 9, add no item.
                    continue;
            }
        }

        // This item does not depend on any bit stream having code 99.
        if (videoInfo.hasSupportedStream() && MediaPlayerProxy.isHD3Supported()) {
            String name = getQualityName(99);
            items.add(new QualityItem(name, 99, 5));
        }

        if (!ListUtil.isEmpty(items)) {
            // Two items with the same label but different codes both stay in the sorted result.
            Collections.sort(items);
            result.addAll(items);
        }

        return result;
    }

    private static Map<Integer, String> qualityNameMap = new HashMap<Integer, String>() {
        {
            put(Constants.STREAM_TYPE.FLV, "标清");
            put(Constants.STREAM_TYPE.MP4, "高清");
            put(Constants.STREAM_TYPE.MP4_HD2, "高清");
            put(Constants.STREAM_TYPE.FLV_HD, "高清");
            put(Constants.STREAM_TYPE.MP4_HD3, "超清");
            put(Constants.STREAM_TYPE.HD3_V2, "超清");
            put(Constants.STREAM_TYPE.HD2, "高清");
            put(Constants.STREAM_TYPE.HD3, "超清");
            put(99, "超清");
        }
    };

    public static String getQualityName(int qualityCode) {
        // Looks the name up in MappingTableUtil and turns a null or empty result into "".
        String res = MappingTableUtil.getQualityName(qualityCode);
        return TextUtils.isEmpty(res) ? "" : res;
    }
}
