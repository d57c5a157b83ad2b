// Stands in for the UPS fee node.
package com.youku.upsplayer.module;

public class Fee {
    public String[] paid_type;
}
