// Stands in for the UPS controller node.
package com.youku.upsplayer.module;

public class Controller {
    public String is_phone_stream;
    public int stream_mode;
}
