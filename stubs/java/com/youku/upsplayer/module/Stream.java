// Stands in for one UPS stream.
package com.youku.upsplayer.module;

public class Stream {
    public String stream_type, media_type, logo, m3u8_url, audio_lang, subtitle_lang, drm_type, encryptR_server;
    public int milliseconds_audio, milliseconds_video, width, height;
    public long size;
    public StreamExt stream_ext;
    public Segs[] segs;

    public static class StreamExt {
        public String copyright_key, chinaDrmExtInf;
        public int skipCnt;
    }
}
