package com.youku.playerservice.statistics;

import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.data.VideoPlayInfo;

import java.util.Map;

/**
 * Milestones of one playback, for a host that collects play statistics, and the native player's
 * costs of opening it (ms, as text).
 */
public interface PlayStatsListener {
    void onPlayStart();

    void onPreloadPlay();

    void onRequestStart();

    void onRequestEnd();

    void onResultChecked();

    /** The playback's record is being sent. */
    void finish();

    Map<String, Double> getCostMap();

    void setOnPrepareCost(String cost);

    void setOnPrepareOpenCost(String cost);

    void setFindStreamInfoCost(String cost);

    void setReadFirstFrameCost(String cost);

    void setDecodeFirstFrameCost(String cost);

    void setCdnUrlReqDuration(String duration);

    void setNativeMainThreadTime(long time);

    /** The play info that a new request, made while current plays, will play. */
    VideoPlayInfo onPlayVideo(VideoPlayInfo current, PlayerParams request);
}
