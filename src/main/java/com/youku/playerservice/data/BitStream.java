/*
 * Holds one stream's fixed description, set once in the constructor, plus values filled in later:
 * picture size, playlist URL, languages, segments and a failure count. The three quality getters
 * all return qualityType, and both language getters return the audio language, so callers using
 * either name see one value.
 */
package com.youku.playerservice.data;

import java.util.List;

/**
 * One stream of a video: its quality, codec, language, size and segments.
 */
public class BitStream {
    private final String logo;
    private final String urlKey;
    private final int qualityType;
    private final String streamType;
    private final String mediaType;
    private final boolean h265;
    private final int duration;
    private final long size;
    /**
     * Width and height are 0 until their setters run.
     */
    private int width;
    private int height;
    private String m3u8Url;
    private String audioLang;
    private String subtitleLang;
    /**
     * Starts empty and has no setter here, so getLineName never returns null.
     */
    private String lineName = "";
    private List<Segment> segments;
    /**
     * Starts at 0 and changes only through addFailedTimes.
     */
    private int failedTimes;

    public BitStream(String logo, String urlKey, int qualityType, String streamType, String mediaType, boolean h265, int duration, long size) {
        this.logo = logo;
        this.urlKey = urlKey;
        this.qualityType = qualityType;
        this.streamType = streamType;
        this.mediaType = mediaType;
        this.h265 = h265;
        this.duration = duration;
        this.size = size;
    }

    public int getQualityType() { return qualityType; }
    /** How often playing this stream has failed. */
    public int getFailedTimes() { return failedTimes; }
    /**
     * Adds the argument to the count; e.g. calls with 1 then 2 leave 3.
     */
    public void addFailedTimes(int times) { failedTimes += times; }
    public int getQuality() { return qualityType; }
    public int getQualityCode() { return qualityType; }
    public boolean isH265() { return h265; }
    /** The length in ms. */
    public int getDuration() { return duration; }
    public long getSize() { return size; }
    /**
     * Null until setAudioLang runs.
     */
    public String getLangCode() { return audioLang; }
    public String getLanguage() { return audioLang; }
    /** Panorama streams are not served; every stream is flat (0). */
    public int getPanoramaType() { return 0; }
    public String getLineName() { return lineName; }
    /**
     * Null until setSegments runs.
     */
    public List<Segment> getSegments() { return segments; }
    public void setSegments(List<Segment> segments) { this.segments = segments; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public void setM3u8Url(String url) { m3u8Url = url; }
    public void setAudioLang(String lang) { audioLang = lang; }
    public void setSubtitleLang(String lang) { subtitleLang = lang; }
}
