package com.youku.playerservice.statistics;

import android.os.SystemClock;

import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.data.VideoPlayInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The start time of the playback being tracked; each new play request resets it. As a host's
 * PlayStatsListener it keeps each milestone as ms since that start, with the native player's costs,
 * for the playback's records.
 */
public class PlayStatsTracker implements PlayStatsListener {
    public static long startTime;

    private final Map<String, Double> costs = new ConcurrentHashMap<String, Double>();

    public static void reset() {
        startTime = SystemClock.uptimeMillis();
    }

    private void mark(String milestone) {
        costs.put(milestone, (double) (SystemClock.uptimeMillis() - startTime));
    }

    private void cost(String name, String ms) {
        costs.put(name, StatisticsUtil.parseNumber(ms));
    }

    @Override public void onPlayStart() { mark("playStart"); }
    @Override public void onPreloadPlay() { mark("preloadPlay"); }
    @Override public void onRequestStart() { mark("requestStart"); }
    @Override public void onRequestEnd() { mark("requestEnd"); }
    @Override public void onResultChecked() { mark("resultChecked"); }
    @Override public void finish() { mark("finish"); }
    @Override public Map<String, Double> getCostMap() { return costs; }
    @Override public void setOnPrepareCost(String cost) { cost("onPrepareCost", cost); }
    @Override public void setOnPrepareOpenCost(String cost) { cost("onPrepareOpenCost", cost); }
    @Override public void setFindStreamInfoCost(String cost) { cost("findStreamInfoCost", cost); }
    @Override public void setReadFirstFrameCost(String cost) { cost("readFirstFrameCost", cost); }
    @Override public void setDecodeFirstFrameCost(String cost) { cost("decodeFirstFrameCost", cost); }
    @Override public void setCdnUrlReqDuration(String duration) { cost("cdnUrlReqDuration", duration); }
    @Override public void setNativeMainThreadTime(long time) { costs.put("nativeMainThreadTime", (double) time); }

    /** A replay plays the current info again; another request gets info of its own. */
    @Override
    public VideoPlayInfo onPlayVideo(VideoPlayInfo current, PlayerParams request) {
        return current != null && current.getParams() == request ? current : new VideoPlayInfo(request);
    }
}
