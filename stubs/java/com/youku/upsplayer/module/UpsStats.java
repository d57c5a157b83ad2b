// Stands in for the UPS client's per-request statistics.
package com.youku.upsplayer.module;

public class UpsStats extends StatInfo {
    public String utdid, psid, clientNetIp, ckey, title, ccode, uid, vip, errorMsg, clientId,
            preloadSource, preloadState;
    public boolean hasError;
}
