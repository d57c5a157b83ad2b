package com.youku.playerservice.data;

import java.util.List;

/**
 * Whether and how a video is paid for.
 */
public class PayInfo {
    public boolean play;
    public String oriprice;
    public String duration;
    public List<String> payType;
    public String showid;
    public String showname;
    public int paid;
    public String vip;
    public TrailInfo trail;
}
