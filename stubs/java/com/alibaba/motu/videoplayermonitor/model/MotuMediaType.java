// Stands in for the Motu video monitor's media type: on demand or live, with its number in a record.
package com.alibaba.motu.videoplayermonitor.model;

public enum MotuMediaType {
    VOD, LIVE;

    public int getValue() {
        return ordinal() + 1;
    }
}
