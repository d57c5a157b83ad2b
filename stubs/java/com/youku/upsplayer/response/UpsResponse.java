// Stands in for the UPS client's response summary.
package com.youku.upsplayer.response;

import com.youku.upsplayer.module.UpsStats;

public class UpsResponse {
    public boolean success;
    public int errorCode;
    public String message;
    public String cdnHost;
    public UpsStats statsInfo;
}
