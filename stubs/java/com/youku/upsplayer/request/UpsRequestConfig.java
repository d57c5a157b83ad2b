// Stands in for the UPS client's request config, the options a player hands in.
package com.youku.upsplayer.request;

public class UpsRequestConfig extends UpsOptions {
}
