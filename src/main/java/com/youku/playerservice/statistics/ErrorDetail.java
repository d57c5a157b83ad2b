package com.youku.playerservice.statistics;

import com.youku.playerservice.error.PlayerError;

/**
 * An error as the trackers hand it to PlaybackErrorTracker: its code (the first number each
 * constructor takes) and the player's error behind it, if any. The text and flags the callers pass
 * along say where it was seen; the report itself needs only these two.
 */
public class ErrorDetail {
    public final int code;
    public final PlayerError errorInfo;

    private ErrorDetail(int code, PlayerError errorInfo) {
        this.code = code;
        this.errorInfo = errorInfo;
    }

    public ErrorDetail(String message, int code, boolean fromPlayer) {
        this(code, null);
    }

    public ErrorDetail(String message, int code, int extra, boolean fromPlayer) {
        this(code, null);
    }

    public ErrorDetail(String message, int code, int extra, boolean fromPlayer, boolean fatal) {
        this(code, null);
    }

    public ErrorDetail(String message, int code, int extra, Object info, boolean fromPlayer, boolean fatal) {
        this(code, null);
    }

    public ErrorDetail(String message, PlayerError errorInfo, int code, int what, int extra, boolean fromPlayer, boolean fatal) {
        this(code, errorInfo);
    }
}
