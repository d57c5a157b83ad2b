/*
 * Turns a video's bit streams into an ordered list of distinct quality labels. Only streams in the
 * current bit stream's language and with a handled quality code are kept. Each gets a rank, 1 for
 * code 4, 2 for 0, 3 for 1, 4 for 2 and 5 for 5, and codes 0 and 4 also depend on player support.
 * An extra code-99 label ranked 0, and possibly a second code-4 label, may be added. The items are
 * sorted by StreamQualityItem's natural order and duplicate labels removed.
 */
package com.youku.playerservice.util;

import android.text.TextUtils;

import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.uplayer.MediaPlayerProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility for creating quality name list from VideoPlayInfo
 */
@Deprecated
public class LegacyQualityUtil {
    /**
     * Build a list of quality names containing all supported formats according to the given VideoPlayInfo
     *
     * @param videoInfo the given VideoPlayInfo
     * @return list of quality names, empty if no match found
     */
    public static List<String> buildQualityNames(VideoPlayInfo videoInfo) {
        // Stays empty when videoInfo is null or has no bit streams.
        List<String> result = new ArrayList<String>();
        if (videoInfo != null && !ListUtil.isEmpty(videoInfo.getBitStreams())) {
            List<BitStream> bitStreams = videoInfo.getBitStreams();
            List<StreamQualityItem> items = new ArrayList<StreamQualityItem>();
            for (BitStream bitStream : bitStreams) {
                // Streams in another language are dropped, so switching quality never also
                // switches audio language.
                if (!bitStream.getLanguage().equals(videoInfo.getCurrentBitStream().getLanguage())) {
                    continue;
                }
                // Code 9 is skipped explicitly, and any code with no case below is skipped by the
                // default branch.
                if (bitStream.getQualityCode() == 9) {
                    continue;
                }

                String name = getQualityName(bitStream.getQualityCode());
                switch (bitStream.getQualityCode()) {
                    case 1:
                        items.add(new StreamQualityItem(name, 3));
                        break;
                    case 2:
                        items.add(new StreamQualityItem(name, 4));
                        break;
                    case 0:
                        // Code 0 is listed only when the player reports HD2 support; otherwise it
                        // is silently dropped.
                        if (MediaPlayerProxy.isHD2Supported()) {
                            items.add(new StreamQualityItem(name, 2));
                        }
                        break;
                    case 4:
                        if (!MediaPlayerProxy.isHD3Supported()) {
                            // Inside the switch, continue moves on to the next bit stream, so code
                            // 4 without HD3 support adds nothing.
                            continue;
                        }
                        items.add(new StreamQualityItem(name, 1));
                        break;
                    case 5:
                        items.add(new StreamQualityItem(name, 5));
                        break;
                    default:
                        continue;
                }
            }

            // Adds a code-99 entry with rank 0 when the video has a supported stream and HD3 is
            // supported, whether or not a matching bit stream exists.
            if (videoInfo.hasSupportedStream() && MediaPlayerProxy.isHD3Supported()) {
                String name = getQualityName(99);
                items.add(new StreamQualityItem(name, 0));
            }

            // May add the code-4 label again; the check on label text below keeps only one copy.
            if (videoInfo.hasMp4Hd3() && !videoInfo.hasTrialBitStream() && MediaPlayerProxy.isHD3Supported()) {
                String name = getQualityName(4);
                items.add(new StreamQualityItem(name, 1));
            }

            if (!ListUtil.isEmpty(items)) {
                Collections.sort(items);

                // Several codes share one label, and unmapped codes give "", so duplicates are
                // removed by text; the first occurrence in sorted order wins.
                for (StreamQualityItem item : items) {
                    if (!result.contains(item.label)) {
                        result.add(item.label);
                    }
                }
            }
        }

        return result;
    }

    public static String getQualityName(int qualityCode) {
        String res = MappingTableUtil.getQualityName(qualityCode);
        // A null or empty lookup result becomes "", so callers never get null.
        return TextUtils.isEmpty(res) ? "" : res;
    }
}
