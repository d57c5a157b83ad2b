// Stands in for the UPS trial node.
package com.youku.upsplayer.module;

public class Trial {
    public int look_ten_type;
    public String type, time, episodes, trial_str;
}
