package com.youku.playerservice.statistics;

import com.youku.playerservice.Player;
import com.youku.playerservice.data.VideoPlayInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the analytics of each turn of a playback (start, loading, loaded, seeked, end, ads) with
 * where the player is then, and the last data the player gave for it.
 */
public class HeartbeatTracker {
    public static final int START = 1;
    public static final int LOADING = 2;
    public static final int LOADED = 3;
    public static final int SEEKED = 4;
    public static final int END = 5;
    public static final int AD_START = 6;
    public static final int AD_END = 7;

    private final Player player;
    private Object data;

    public HeartbeatTracker(Player player) {
        this.player = player;
    }

    public void onData(Object data) {
        this.data = data;
    }

    public void tick(int action) {
        VideoPlayInfo info = player.getPlayInfo();
        Map<String, String> dimensions = new HashMap<String, String>();
        dimensions.put("action", String.valueOf(action));
        dimensions.put("vid", info != null ? info.getVideoEncodeId() : null);
        dimensions.put("data", data != null ? data.toString() : null);
        Map<String, Double> measures = new HashMap<String, Double>();
        measures.put("position", (double) player.getCurrentPosition());
        measures.put("duration", (double) player.getDuration());
        StatisticsUtil.reportEvent("PlayerHeartbeat", "heartbeat", dimensions, measures);
    }
}
