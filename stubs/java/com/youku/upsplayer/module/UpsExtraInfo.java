// Stands in for the UPS client's extra request info.
package com.youku.upsplayer.module;

public class UpsExtraInfo {
    public String extra;
}
