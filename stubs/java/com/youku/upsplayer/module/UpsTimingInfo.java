// Stands in for the UPS client's timing of one request, in ms: the ckey, the network and the JSON parse.
package com.youku.upsplayer.module;

public class UpsTimingInfo {
    public long ckeyCost;
    public long netCost;
    public long jsonParserCost;
}
