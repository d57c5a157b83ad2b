// Stands in for the UPS client's request parameters; every field that is set goes into the query.
package com.youku.upsplayer.request;

public class UpsRequestParams extends UpsRequestInfo {
    public int maxRetries;
    public boolean liveFlag;
    public String streamTypeCode, lineName, encodeVid, videoId, streamLanguage, shareUrl, audioLang,
            clientId, drmKey, sourceIndex, utdid, timestamp, needAd, needBf, streamTypes, h265,
            networkCode, loadType, brand, title, version, userAgent, yktk, stoken, ptoken,
            encryptRClient, keyIndex, defaultQuality, dolbyStreams;
}
