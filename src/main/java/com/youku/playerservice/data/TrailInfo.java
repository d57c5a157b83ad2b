package com.youku.playerservice.data;

/**
 * A paid video's free trial: its kind, length in s or episodes, and text.
 */
public class TrailInfo {
    public String type;
    public int time;
    public int episodes;
    public String trialStr;
}
