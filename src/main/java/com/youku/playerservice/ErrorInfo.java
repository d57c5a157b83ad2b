package com.youku.playerservice;

/**
 * An error as the error interceptors pass it on.
 */
public class ErrorInfo {
    public final int what;
    public final int extra;
    public final int callId;
    public final Object obj;

    public ErrorInfo(int what, int extra, int callId, Object obj) {
        this.what = what;
        this.extra = extra;
        this.callId = callId;
        this.obj = obj;
    }
}
