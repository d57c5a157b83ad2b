package com.youku.playerservice.data;

/**
 * What a UPS stream type stands for: its quality (format), codec and short key in URLs.
 */
public class StreamDesc {
    public final String name;
    public final String url;
    public final int format;
    public final boolean h265;

    StreamDesc(String name, String url, int format, boolean h265) {
        this.name = name;
        this.url = url;
        this.format = format;
        this.h265 = h265;
    }
}
