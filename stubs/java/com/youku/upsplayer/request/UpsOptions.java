// Stands in for the UPS client's per-request options.
package com.youku.upsplayer.request;

public class UpsOptions {
    public int timeout;
    public int connectTimeout;
    public String cookie;
    public String clientId;
}
