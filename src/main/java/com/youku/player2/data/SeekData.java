package com.youku.player2.data;

import com.youku.playerservice.data.VideoPlayInfo;

/**
 * What a seek preview shows of the video being played.
 */
public class SeekData {
    private final VideoPlayInfo playInfo;

    public SeekData(VideoPlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    public VideoPlayInfo getPlayInfo() {
        return playInfo;
    }
}
