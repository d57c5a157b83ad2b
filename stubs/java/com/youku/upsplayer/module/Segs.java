// Stands in for one UPS segment.
package com.youku.upsplayer.module;

public class Segs {
    public String fileid, cdn_url, rtmp_url;
    public long size;
    public int total_milliseconds_video, total_milliseconds_audio;
    public boolean ad;
    public String[] cdn_backup;
}
