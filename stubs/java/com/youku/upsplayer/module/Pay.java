// Stands in for the UPS pay node.
package com.youku.upsplayer.module;

public class Pay {
    public boolean can_play;
    public double price;
    public int duration;
}
