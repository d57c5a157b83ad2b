// Stands in for the native player's message at a loading start: the text it came with.
package com.youku.uplayer;

public class PlayerLoadingMsg {
    public String text;

    public static PlayerLoadingMsg creat(String text) {
        PlayerLoadingMsg msg = new PlayerLoadingMsg();
        msg.text = text;
        return msg;
    }
}
