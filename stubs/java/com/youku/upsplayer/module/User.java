// Stands in for the UPS user node.
package com.youku.upsplayer.module;

public class User {
    public boolean vip;
}
