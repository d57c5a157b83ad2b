package com.youku.playerservice;

import com.youku.playerservice.data.VideoPlayInfo;

/**
 * Turns the chosen stream of a video into the playlist the native player reads.
 */
public interface PlaylistBuilder {
    String generate(VideoPlayInfo playInfo);
}
