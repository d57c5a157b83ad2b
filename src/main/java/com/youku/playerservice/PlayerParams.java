package com.youku.playerservice;

import android.os.Bundle;

import com.youku.playerservice.data.Segment;
import com.youku.playerservice.data.request.UpsUrlBuilder;

import java.util.List;

/**
 * What to play and how: the video id and the wanted stream, or a URL or segments to play directly.
 */
public class PlayerParams {
    public String vid;
    public String videoEncodeId;
    public String password;
    public String title;
    /** The quality asked for; -1 lets the player choose. */
    public int streamType = -1;
    public int tempQuality = 7;
    public int startPosition = -1;
    public boolean ignoreNetwork;
    public boolean panorama;
    public boolean live;
    public boolean urlMode;
    /** A downloaded video, or one still downloading, played from the local copy. */
    public boolean cached, downloading;
    public String playUrl;
    public List<Segment> segments;
    public long totalDuration;
    public int playMode;
    private final Bundle playExtras = new Bundle();
    private final Bundle extras = new Bundle();

    public int getStreamType() { return streamType; }
    public int getLegacyQuality() { return streamType; }
    public int getPlaybackQuality() { return streamType; }
    public int getFormat() { return streamType; }
    public int getSourceIndex() { return 0; }
    public String getFileName() { return null; }
    public String getShowEncodeId() { return null; }
    public String getShowId() { return null; }
    public boolean isPrepared() { return false; }
    public String getStreamLanguage() { return null; }
    public boolean isStreamReady() { return false; }
    public String getAudioLang() { return null; }
    public UpsUrlBuilder getRequestParams() { return null; }
    public boolean isUrlMode() { return urlMode; }
    public boolean isCached() { return cached; }
    public boolean isDownloading() { return downloading; }
    public String getPlayUrl() { return playUrl; }
    public List<Segment> getSegments() { return segments; }
    public long getTotalDuration() { return totalDuration; }
    /** Play from preloaded info, without a request. */
    public boolean isPlayDirectly() { return getPreloadUpsInfo() != null || getPreloadVideo() != null; }
    public Bundle getPlayExtras() { return playExtras; }
    public Bundle getExtras() { return extras; }
    public String getPreloadUpsInfo() { return null; }
    public String getPreloadSource() { return null; }
    public String getPreloadState() { return null; }
    public List<Segment> getPreloadVideo() { return null; }
    public long getPreloadVideoExtra() { return 0; }
    public int getPreloadDuration() { return 0; }
    public String getLocalDrmKey() { return null; }
    public int getStartPosition() { return startPosition; }
    public String getTitle() { return title; }
    public String getEncodeVid() { return videoEncodeId; }
    public int getPlayType() { return 0; }
    public boolean isSkipCache() { return false; }
    public int getPlayMode() { return playMode; }
    public boolean isLive() { return live; }
}
