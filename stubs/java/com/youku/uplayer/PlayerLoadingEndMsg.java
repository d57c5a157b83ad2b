// Stands in for the native player's message at a loading end: the text it came with.
package com.youku.uplayer;

public class PlayerLoadingEndMsg {
    public String text;

    public static PlayerLoadingEndMsg creat(String text) {
        PlayerLoadingEndMsg msg = new PlayerLoadingEndMsg();
        msg.text = text;
        return msg;
    }
}
