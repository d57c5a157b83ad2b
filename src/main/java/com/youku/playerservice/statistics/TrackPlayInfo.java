package com.youku.playerservice.statistics;

/**
 * What a session counts while it plays: stalls (their total ms and number), lost frames and the
 * segment now playing.
 */
public class TrackPlayInfo {
    public double impairmentDuration;
    public double impairmentFrequency;
    public int frameLossCount;
    public int videoStreamIndex;

    public TrackPlayInfo(PlayerTrackSession session) {
    }

    public void setVideoStreamIndex(int index) {
        videoStreamIndex = index;
    }
}
