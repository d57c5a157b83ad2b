package com.youku.playerservice.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the user left a playback: updateInfo notes the duration and position when the player is
 * released, and report sends that once as a "PlayerQuit" record.
 */
public class QuitReporter {

    public enum QuitReason {
        NONE(0), BEFORE_END(1), AT_END(2);

        private final int value;

        QuitReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final PlayerTrack track;
    private final PlayerTrackSession session;
    private int duration;
    private int position;
    private boolean pending;

    public QuitReporter(PlayerTrack track, PlayerTrackSession session) {
        this.track = track;
        this.session = session;
    }

    public boolean hasPendingQuit() {
        return pending;
    }

    public void updateInfo(int duration, int position) {
        this.duration = duration;
        this.position = position;
        pending = true;
    }

    /** A quit within the last second counts as at the end. */
    public QuitReason getQuitReason() {
        return !pending ? QuitReason.NONE : position >= duration - 1000 ? QuitReason.AT_END : QuitReason.BEFORE_END;
    }

    public void report() {
        if (!pending) {
            return;
        }
        Map<String, String> dimensions = new HashMap<String, String>();
        dimensions.put("vvId", session.getTrackId());
        dimensions.put("vid", track.getPlayer().getPlayParams().getEncodeVid());
        dimensions.put("quitReason", String.valueOf(getQuitReason().getValue()));
        Map<String, Double> measures = new HashMap<String, Double>();
        measures.put("duration", (double) duration);
        measures.put("position", (double) position);
        StatisticsUtil.reportTrack("PlayerQuit", "quit", dimensions, measures);
        pending = false;
    }
}
