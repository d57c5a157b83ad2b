package com.youku.playerservice.statistics;

/**
 * Native player codes the trackers tell apart: errors while preparing or timing out, and the flows
 * (play, preload, mid, short, live) whose server IP it reports.
 */
public class IMediaPlayer {
    public static final int AYSY_PREPARING = 1001;
    public static final int AYSY_TIMEOUT_JUHE = 1003;
    public static final int AYSY_TIMEOUT_STORE = 1004;

    public static final int FLOW_TYPE_PLAY = 0;
    public static final int FLOW_TYPE_P = 1;
    public static final int FLOW_TYPE_M = 2;
    public static final int FLOW_TYPE_S = 3;
    public static final int FLOW_TYPE_L = 4;
}
