package com.youku.playerservice;

import android.os.Bundle;
import android.text.TextUtils;

import com.youku.playerservice.util.listener.PlayListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Fluent builder: each setter returns this so calls can chain. Fields without a setter keep their
 * defaults, e.g. type 0 and bitrate 0.
 */
public class PlayRequestBuilder {
    private String playUrl;
    private int type;
    private String title;
    private String version;
    private String userAgent;
    private String upsHost = "https://ups.example";
    private String vid;
    private String language;
    private String codec;
    private boolean useH265;
    private int bitrate;
    private boolean offline;
    private PlayListener<String> listener;
    private String drmKey;
    private String referer;
    /**
     * Created eagerly, so getExtras never returns null unless reassigned.
     */
    private Bundle extras = new Bundle();

    /**
     * Four counters, all starting at zero.
     */
    private int[] stats = new int[]{0,0,0,0};
    private Map<String, Object> extraParams = new HashMap<>();

    private int retryCount;

    public PlayRequestBuilder setReferer(String referer) {
        this.referer = referer;
        return this;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public PlayRequestBuilder setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public PlayRequestBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public PlayRequestBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public PlayRequestBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public String getUpsHost() {
        return upsHost;
    }

    public String getVid() {
        return vid;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The global config overrides all else. Then a codec other than empty or "0" decides, true
     * only for "H265". Example: codec "H264" gives false even when useH265 is true. Only then does
     * useH265 apply.
     */
    public boolean isH265Enabled(){
        if (com.youku.do_.util.PlayerEggConfig.getInstance().isUseH265()){
            return  true;
        }else if (!TextUtils.isEmpty(codec) && !codec.equals("0")){
            return  codec.equals("H265");
        }else {
            return useH265;
        }
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isOffline() {
        return offline;
    }

    public PlayListener<String> getListener() {
        return listener;
    }

    public PlayRequestBuilder setListener(PlayListener<String> listener) {
        this.listener = listener;
        return this;
    }

    public String getDrmKey() {
        return drmKey;
    }

    public PlayRequestBuilder setDrmKey(String drmKey) {
        this.drmKey = drmKey;
        return this;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getRetryCount() {
        return retryCount;
    }

    private String appKey;
    private int videoQuality;

    public String getAppKey() {
        return appKey;
    }

    public PlayRequestBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public PlayRequestBuilder setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }
}
