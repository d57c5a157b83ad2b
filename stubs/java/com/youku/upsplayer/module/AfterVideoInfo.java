// Stands in for the UPS after-video (post-roll) node.
package com.youku.upsplayer.module;

public class AfterVideoInfo {
    public String vid;
}
