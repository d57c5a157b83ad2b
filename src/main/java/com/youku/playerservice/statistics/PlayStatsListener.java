package com.youku.playerservice.statistics;

/**
 * Milestones of one playback, for a host that collects play statistics.
 */
public interface PlayStatsListener {
    void onPlayStart();

    void onPreloadPlay();

    void onRequestStart();

    void onRequestEnd();

    void onResultChecked();
}
