// Stands in for the UPS video error node.
package com.youku.upsplayer.module;

public class PlayError {
    public int code;
    public String note;
}
