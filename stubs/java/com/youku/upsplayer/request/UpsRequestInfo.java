// Stands in for the UPS client's request identity: who asks for which video.
package com.youku.upsplayer.request;

public class UpsRequestInfo {
    public String vid;
    public String utid;
    public String ccode;
    public String clientIp;
    public String clientTs;
    public String ckey;
    public int videoQuality;
}
