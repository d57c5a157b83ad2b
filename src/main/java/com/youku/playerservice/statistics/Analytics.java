package com.youku.playerservice.statistics;

/**
 * Record tags for the server IP of each native player flow.
 */
public class Analytics {
    public static final String IP_PLAY = "ipPlay";
    public static final String IP_P = "ipP";
    public static final String IP_M = "ipM";
    public static final String IP_S = "ipS";
    public static final String IP_L = "ipL";
}
