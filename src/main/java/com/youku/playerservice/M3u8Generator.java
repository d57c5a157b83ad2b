/*
 * Produces the playlist text the player opens, chosen by the play type of a VideoPlayInfo. Type 1
 * builds an M3U8-style list from the current bit stream's segments and duration, and type 3 builds
 * one from the info's own segment list and total duration. Type 2 passes the play URL through
 * unchanged, and any other type yields null. buildPlaylist writes a header, one entry per segment
 * with its URL and backup URLs, and an end marker, then logs the result.
 */
package com.youku.playerservice;

import android.text.TextUtils;

import com.youku.playerservice.data.Segment;
import com.youku.playerservice.data.VideoPlayInfo;

import java.util.List;

public class M3u8Generator implements PlaylistGenerator {

    @Override
    public String generate(VideoPlayInfo playInfo) {
        String playlist = null;
        switch (playInfo.getPlayType()) {
            case 1:
                playlist = buildPlaylist(playInfo, playInfo.getCurrentBitStream().getSegments(),
                        playInfo.getCurrentBitStream().getDuration());
                break;
            case 2:
                playlist = playInfo.getPlayUrl();
                break;
            case 3:
                playlist = buildPlaylist(playInfo, playInfo.getSegments(), playInfo.getTotalDuration());
                break;
            default:
                break;
        }

        return playlist;
    }

    public static String buildPlaylist(VideoPlayInfo playInfo, List<Segment> segments, long duration) {
        StringBuffer holder = new StringBuffer();
        // The header and end marker are written even when segments is null or empty, giving a list
        // with no entries.
        holder.append("#PLSEXTM3U\n").append("#EXT-X-TARGETDURATION:").append(duration)
                .append("\n#EXT-X-VERSION:2\n#EXT-X-DISCONTINUITY\n");
        // The null check is in the loop condition, so a null list skips the loop instead of
        // throwing.
        for (int i = 0; segments != null && i < segments.size(); ++i) {
            Segment segment = segments.get(i);
            holder.append("#EXTINF:").append(segment.getDuration());
            // For RTMP, the segment's RTMP URL gets the demand type and file size appended as
            // query parameters; otherwise the plain URL is used.
            String media = playInfo.isRtmp() ? segment.getRtmpUrl() + "&yk_demand_type=rtmpe&fileSize=" + segment.getFileSize() : segment.getUrl();
            // Only the first entry carries the start position and format.
            if (i == 0) {
                // A saved progress above 1000 takes priority; otherwise a prepared video with a
                // head part starts after its head duration. For example, progress 1500 gives
                // START_TIME 1500, and progress 800 with a head duration of 90000 gives START_TIME
                // 90000.
                if (playInfo.getProgress() > 1000) {
                    holder.append(" START_TIME ").append(playInfo.getProgress());
                } else if (playInfo.isPrepared() && playInfo.hasHead() && playInfo.getHeadDuration() > 0) {
                    holder.append(" START_TIME ").append(playInfo.getHeadDuration());
                }
                holder.append(" HD ").append(playInfo.getCurrentFormat());
            }
            holder.append("\n").append(media);
            // Backup URLs follow the main URL on the same line after a semicolon, and only when
            // the built string is non-empty.
            String urls = playInfo.buildBackupUrls(segment.getBackupUrls());
            if (!TextUtils.isEmpty(urls)) {
                holder.append(";").append(urls);
            }
            holder.append("\n");
        }
        holder.append("#EXT-X-ENDLIST\n");
        com.youku.do_.util.Logger.logDebug("DefaultDataSourceProcessor", "构建m3u8列表stream type:" + playInfo.getCurrentFormat() + " vid:" + playInfo.getVideoEncodeId());
        com.youku.do_.util.Logger.logDebug("DefaultDataSourceProcessor", holder.toString());
        return holder.toString();
    }

}
