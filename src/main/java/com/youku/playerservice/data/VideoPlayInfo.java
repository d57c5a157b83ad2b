/*
 * Holds the playback state for one video. It is built from PlayerParams or from a bare URL or
 * segment list, then filled in by updateFromVideoInfo from a server VideoInfo response. That call
 * runs a fixed pipeline: controller, video, subtitles, the bit-stream list, head and tail, pay and
 * show data. It then picks an audio language and selects the current BitStream, whose quality code
 * becomes currentFormat. buildBitStreams also records DRM keys under a quality-plus-language
 * string, which getDrmKey later looks up for the current stream. Most other methods read flags or
 * derived codes from the current stream or the stored response.
 */
package com.youku.playerservice.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.youku.logging.TraceLogger;
import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.data.request.UpsUrlBuilder;
import com.youku.playerservice.util.DebugLog;
import com.youku.playerservice.util.EncryptKeyUtil;
import com.youku.playerservice.util.ListUtil;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.upsplayer.module.AfterVideoInfo;
import com.youku.upsplayer.module.Controller;
import com.youku.upsplayer.module.Dvd;
import com.youku.upsplayer.module.Fee;
import com.youku.upsplayer.module.Pay;
import com.youku.upsplayer.module.Segs;
import com.youku.upsplayer.module.Show;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.Trial;
import com.youku.upsplayer.module.UpsExtraInfo;
import com.youku.upsplayer.module.UpsStats;
import com.youku.upsplayer.module.User;
import com.youku.upsplayer.module.Video;
import com.youku.upsplayer.module.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayInfo {
    private static final String TAG = LogTag.TAG_PLAYER;

    /**
     * Starting gap for the nearest-quality search in selectBitStream. A non-matching stream is
     * considered only if its level gap is at most this value. The field is public, static and
     * mutable, so a change applies to every instance.
     */
    public static int MAX_DIFF = 100;
    //播放源选择-快速
    private int playType;
    /**
     * Values of playType. Only the constructors set playType, choosing normal, direct URL or
     * segment-list playback.
     */
    private static final int PLAY_MODE_NORMAL = 1;
    private static final int FAST_PLAY_MODE_URL = 2;
    private static final int FAST_PLAY_MODE_SEG = 3;
    //本地播放源（缓存等）
    protected boolean isLocal;

    private boolean isPrepared = false;

    /**
     * 当前视频的播放进度
     */
    private int progress = 0;

    private boolean drmEnabled;

    private boolean rtmp = false;

    private boolean isLocked;

    private boolean isLockedFlag = false;

    /**
     * Requested quality code. The value -1 means none was given, and selectBitStream then falls
     * back to chooseStreamMode.
     */
    private int streamType = -1;
    private String audioLang = "";
    private String clarity = "";
    /**
     * Starts equal to qualityUnset, so isQualityUnset is true until a stream is selected or
     * setCurrentFormat is called.
     */
    private int currentFormat = -1;
    /**
     * Sentinel compared with currentFormat by isQualityUnset. It is public, so changing it changes
     * what counts as unset.
     */
    public int qualityUnset = -1;

    private boolean hasHead;

    private boolean hasTail;

    private int durationMs;

    /**
     * Filled by buildBitStreams with accepted H.265 streams first, then non-H.265 streams whose
     * quality has no H.265 counterpart. The order matters because selectBitStream breaks ties by
     * position.
     */
    private List<BitStream> bitStreams = new ArrayList<>();

    private boolean isShowing = false;
    /**
     * Stream chosen by updateFromVideoInfo or setBitStream. getDrmKey, getCurrentLangCode,
     * getVrType, getStreamModeCode and getValidCdnIndex all read it.
     */
    private BitStream currentStream;
    private boolean isSkipAd = false;

    private boolean isFirstLoad = false;

    private String videoTitle;

    private boolean preloadFlag;
    private boolean isInteractive;
    private boolean skipIntro;

    private List<String> showKinds;
    private String ownerName;

    /**
     * totalStage and stageNumber both receive show.stage in applyShowInfo. That overwrites the
     * source index copied from params in the constructor.
     */
    protected int totalStage;
    private int stageNumber = 0;
    private int headDuration;

    private String showThumbUrl;
    private String showVThumbBig;
    private String showEncodeId;
    private String fileName;

    private String playFrom;

    private boolean isStreamReady;
    private boolean isExclusive;
    private String copyright;

    private String categoryLetterId;
    private String subcategoryId;

    private String showTitle;
    private String videoEncodeId;
    private String vid;

    private Bundle extras = new Bundle();
    private PayInfo payInfo;
    private String streamLanguage;

    private List<String> supportedLangs = new ArrayList<>();

    public UpsExtraInfo upsExtraInfo = new UpsExtraInfo();

    /**
     * 在线url播放
     */
    protected String playUrl;
    /**
     * 缓存分段下载播放
     */
    protected List<Segment> segments;
    /**
     * Set only in segment mode, by the segment constructors.
     */
    protected long totalDuration;

    public String getPlayUrl() {
        return playUrl;
    }

    public UpsStats statsInfo;

    public boolean isPrepared() {
        return isPrepared;
    }

    public int getQuality() {
        return currentFormat;
    }

    public String getVid() {
        return vid;
    }

    /**
     * With no params or URL, playType is normal and params stays null.
     */
    public VideoPlayInfo() {
        super();
        playType = PLAY_MODE_NORMAL;
    }

    /**
     * streamType and currentFormat both start from the stream type. In URL mode a play URL takes
     * precedence over segments, and segment mode sets the legacy quality and the progress from
     * the params' playback quality.
     */
    public VideoPlayInfo(PlayerParams params) {
        this.params = params;
        this.videoEncodeId = params.videoEncodeId;
        this.streamType = params.getStreamType();
        this.currentFormat = params.getStreamType();
        this.legacyQuality = params.getLegacyQuality();
        this.progress = params.getLegacyQuality();
        this.tempQuality = params.tempQuality;
        // setSourceIndex writes stageNumber, which a later applyShowInfo overwrites when the
        // response carries a show.
        this.setSourceIndex(params.getSourceIndex());
        this.withFileName(params.getFileName());
        this.setShowEncodeId(params.getShowEncodeId());
        this.setPrepared(params.isPrepared());
        this.setStreamLanguage(params.getStreamLanguage());
        this.setStreamReady(params.isStreamReady());
        this.withAudioLang(params.getAudioLang());

        this.setRequestParams(params.getRequestParams());

        if (params.isUrlMode() && params.getPlayUrl() != null) {
            playType = FAST_PLAY_MODE_URL;
            this.playUrl = params.getPlayUrl();
        } else if (params.isUrlMode() && params.getSegments() != null) {
            playType = FAST_PLAY_MODE_SEG;
            this.segments = params.getSegments();
            this.totalDuration = params.getTotalDuration();
            this.legacyQuality = params.getPlaybackQuality();
            this.progress = params.getPlaybackQuality();
        } else {
            // This branch covers both non-URL mode and URL mode with neither a URL nor segments,
            // so playUrl and segments stay null.
            playType = PLAY_MODE_NORMAL;
        }
    }

    @Deprecated
    public VideoPlayInfo(String playUrl) {
        super();
        this.playUrl = playUrl;
        playType = FAST_PLAY_MODE_URL;
    }

    @Deprecated
    public VideoPlayInfo(List<Segment> segments, long totalDuration,
                         int quality) {
        super();
        this.segments = segments;
        this.totalDuration = totalDuration;
        playType = FAST_PLAY_MODE_SEG;
        this.legacyQuality = quality;
        this.progress = quality;
    }

    /**
     * Null when one of the deprecated constructors was used, unless withParams sets it later.
     */
    private PlayerParams params;
    private UpsUrlBuilder requestParams;

    public PlayerParams getParams() {
        return params;
    }

    public VideoPlayInfo withParams(PlayerParams params) {
        this.params = params;
        return this;
    }

    /**
     * Kept between calls by getPlayMode.
     */
    private int chosenType = 0;

    // rtmp 优先于互动模式，互动模式优先于跳片头模式
    public int getPlayMode() {
        if (isRtmp()) {
            chosenType = 1;
        } else if (isInteractive()) {
            chosenType = 2;
        } else if (isSkipIntro()) {
            chosenType = 3;
        }
        return chosenType;
    }

    /**
     * Name of the last parsed stream whose format is 99. It stays null if no such stream exists.
     */
    private String dolbyStreamType;

    public String getDolbyStreamType() {
        return dolbyStreamType;
    }

    public VideoPlayInfo withFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public String getClarity() {
        return clarity;
    }

    public void setVideoEncodeId(String videoEncodeId) {
        this.videoEncodeId = videoEncodeId;
    }

    public void setPreload(boolean isPreload) {
        this.preloadFlag = isPreload;
    }

    public boolean isPreload() {
        return preloadFlag;
    }

    public void setInteractive(boolean isInteractive) {
        this.isInteractive = isInteractive;
    }

    public boolean isInteractive() {
        return isInteractive;
    }

    public void setSkipIntro(boolean isSkipIntro) {
        this.skipIntro = isSkipIntro;
    }

    public boolean isSkipIntro() {
        return skipIntro;
    }

    public int getHeadDuration() {
        return headDuration;
    }

    public void setStreamLanguage(String lan) {
        this.streamLanguage = lan;
    }

    public String getStreamLanguage() {

        return streamLanguage;
    }

    /**
     * One subtitle gives its URL as cdnHostUrl. With two or more, a second entry tagged "chs"
     * becomes the primary and the first becomes the fallback; otherwise the first is primary and
     * the second is the fallback. Entries beyond the second are ignored, and a null or empty array
     * leaves both URLs unchanged.
     */
    private void parseSubtitles(VideoInfo vInfo) {
        if (vInfo.getSubtitles() != null) {
            if (vInfo.getSubtitles().length > 0) {
                if (vInfo.getSubtitles().length == 1) {
                    setCdnHostUrl(vInfo.getSubtitles()[0].url);
                }
                if (vInfo.getSubtitles().length > 1) {
                    setCdnHostUrl(vInfo.getSubtitles()[0].url);
                    if ("chs".equals(vInfo.getSubtitles()[1].subtitle_lang)) {
                        setCdnHostUrl(vInfo.getSubtitles()[1].url);
                        setFallbackUrl(vInfo.getSubtitles()[0].url);
                    } else {
                        setFallbackUrl(vInfo.getSubtitles()[1].url);
                    }
                }
            }
        }
    }

    public synchronized void updateFromVideoInfo(Context context, VideoInfo vInfo) {
        // Stored first because buildBitStreams, isAudioLangAvailable and chooseStreamMode read the
        // field rather than the argument.
        this.videoInfo = vInfo;

        applyControllerInfo(vInfo.getController());
        applyVideoInfo(vInfo.getVideo());
        // Must run before buildBitStreams, because a non-null cdnHostUrl makes it drop every H.265
        // stream.
        parseSubtitles(vInfo);
        // Runs after applyVideoInfo, so the rtmp flag is already known when H.265 streams are
        // filtered.
        buildBitStreams();
        applyDvdInfo(vInfo.getDvd());
        applyPayInfo(vInfo.getPay(), vInfo.getFee(), vInfo.getShow(), vInfo.getUser(), vInfo.getTrial());
        applyShowInfo(vInfo.getShow());

        // Runs after applyVideoInfo, which has replaced videoEncodeId with the response's id. The
        // fallback match in pickAudioLang uses that new id.
        String audioLang = pickAudioLang(vInfo);

        // Selection uses the requested streamType, not the current format. If no stream matches,
        // currentStream becomes null and currentFormat keeps its old value.
        currentStream = selectBitStream(context, streamType, audioLang);
        if (currentStream != null) {
            this.currentFormat = currentStream.getQualityType();
        }
    }

    public String getVideoCtype() {
        // Returns an empty string rather than null when no video block is stored.
        if (getVideoInfo() != null && getVideoInfo().getVideo() != null) {
            return getVideoInfo().getVideo().ctype;
        }
        return "";
    }

    /**
     * Looks up the stream keys listed for the current stream's language and returns true when any
     * of them is in supportedLangs. It is false before updateFromVideoInfo.
     */
    public boolean hasSupportedStream() {
        if (videoInfo == null || videoInfo.getVideo() == null) {
            return false;
        }

        String audioLang = getCurrentLangCode();
        List<String> bitstreamKeys = videoInfo.getVideo().getStreamByLanguage(audioLang);
        if (bitstreamKeys == null) {
            return false;
        }
        for (String key : bitstreamKeys) {
            if (key != null && supportedLangs.contains(key)) {
                return true;
            }
        }
        return false;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public boolean isPlotInteractive() {
        // Only the first show kind is compared with the fixed label. Later entries are ignored.
        if (videoInfo != null && videoInfo.getShow() != null && videoInfo.getShow().showkind != null
                && videoInfo.getShow().showkind.length > 0) {
            if (videoInfo.getShow().showkind[0] != null) {
                return videoInfo.getShow().showkind[0].equals("剧情互动");
            }
        }
        return false;
    }

    /**
     * Reads the videoInfo field without a null check, so it may only run after updateFromVideoInfo
     * has stored a response. An empty or null code is never available.
     */
    private boolean isAudioLangAvailable(String audio_lang) {
        if (!TextUtils.isEmpty(audio_lang) && videoInfo.getDvd() != null && videoInfo.getDvd().audiolang != null) {
            for (int i = 0; i < videoInfo.getDvd().audiolang.length; i++) {
                if (audio_lang.equals(videoInfo.getDvd().audiolang[i].langcode))
                    return true;
            }
        }
        return false;
    }

    /**
     * Keeps the requested audioLang when the dvd language list contains it. Otherwise it takes the
     * language whose vid equals videoEncodeId, stopping at the first hit. For example, a request
     * for "en" absent from the list, with an entry of vid equal to the current id and code "ja",
     * yields "ja". A null result makes selectBitStream ignore language.
     */
    private String pickAudioLang(VideoInfo vInfo) {
        String lang = null;

        if (isAudioLangAvailable(this.audioLang)) {
            lang = this.audioLang;
        } else if (vInfo.getDvd() != null && vInfo.getDvd().audiolang != null) {
            for (int i = 0; i < vInfo.getDvd().audiolang.length; i++) {
                if (vInfo.getDvd().audiolang[i].vid.equals(this.videoEncodeId)) {
                    lang = vInfo.getDvd().audiolang[i].langcode;
                    break;
                }
            }
        }
        return lang;
    }

    public String getCurrentLangCode() {
        // Null when no stream is selected.
        if (getCurrentBitStream() != null) {
            return getCurrentBitStream().getLangCode();
        }
        return null;
    }

    public void setCurrentFormat(int format) {
        this.currentFormat = format;
    }

    public boolean isQualityUnset() {
        return this.currentFormat == this.qualityUnset;
    }

    /**
     * A null show changes nothing. showKinds is replaced only by a non-empty array, so an empty
     * one keeps the earlier list.
     */
    private void applyShowInfo(Show show) {
        if (show == null) {
            return;
        }
        if (show.showkind != null && show.showkind.length > 0) {
            showKinds = new ArrayList<>(Arrays.asList(show.showkind));
        }
        this.showTitle = show.title;
        this.showThumbUrl = show.show_thumburl;
        this.showVThumbBig = show.show_vthumburl_big_jpg;
        this.totalStage = show.stage;
        this.stageNumber = show.stage;
        this.isExclusive = show.exclusive;
        this.copyright = show.copyright;
        this.showEncodeId = show.encodeid;
    }

    public String getShowThumbUrl() {
        return showThumbUrl;
    }

    public void setShowEncodeId(String encodeId) {
        this.showEncodeId = encodeId;
    }

    public String getShowEncodeId() {
        return showEncodeId;
    }

    public int getCurrentFormat() {
        return currentFormat;
    }

    /**
     * Builds a new PayInfo on every call, which discards earlier values. Each block is filled only
     * when its source is present.
     */
    private void applyPayInfo(Pay p, Fee fee, Show show, User user, Trial trial) {
        payInfo = new PayInfo();
        if (p != null) {
            payInfo.play = p.can_play;
            payInfo.oriprice = String.valueOf(p.price);
            payInfo.duration = String.valueOf(p.duration);
        }
        if (fee != null && fee.paid_type != null) {
            payInfo.payType = new ArrayList<>(Arrays.asList(fee.paid_type));
        }
        if (show != null) {
            payInfo.showid = show.encodeid;
            payInfo.showname = show.title;
            payInfo.paid = show.video_pay;
        }
        if (user != null) {
            payInfo.vip = String.valueOf(user.vip);
        }
        if (trial != null) {
            // Trial is the last block, so this return only skips creating trail. trail stays null
            // unless look_ten_type is 2.
            if (trial.look_ten_type != 2) return;
            payInfo.trail = new TrailInfo();
            payInfo.trail.type = trial.type;
            payInfo.trail.time = parseIntSafe(trial.time);
            payInfo.trail.episodes = parseIntSafe(trial.episodes);
            payInfo.trail.trialStr = trial.trial_str;
        }

    }

    /**
     * Null, empty or non-numeric text yields 0, and the parse exception is printed. For example
     * "30" gives 30 and "3x" gives 0.
     */
    private int parseIntSafe(String value) {
        int result = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private String cdnHost;

    public void setOwnerName(String name) {
        this.ownerName = name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDurationMs() {
        return durationMs;
    }

    private void applyVideoInfo(Video video) {
        if (video == null) {
            return;
        }

        this.videoTitle = video.title;
        // vid is the decimal text of the numeric id.
        this.vid = String.valueOf(video.id);
        this.videoEncodeId = video.encodeid;
        this.categoryLetterId = video.category_letter_id;
        if (video.subcategories != null && video.subcategories.length > 0 && video.subcategories[0] != null) {
            this.subcategoryId = video.subcategories[0].id;
        }
        // The cast binds to seconds before the multiplication. If seconds carries a fraction it is
        // dropped first, so 12.7 gives 12000.
        this.durationMs = (int) video.seconds * 1000;

        // The flag is only ever set to true here, never cleared, so it persists across later
        // responses.
        if (!TextUtils.isEmpty(video.transfer_mode) && "rtmp".equals(video.transfer_mode)) {
            this.rtmp = true;
        }
        if (video.type != null) {
            for (String type : video.type) {
                if ("panorama".equals(type)) {
                    // Like rtmp, the panorama flag is only turned on here. setPanorama is the only
                    // way to clear it.
                    isPanorama = true;
                    break;
                }
            }
        }
    }

    /**
     * A null stream is ignored and the current stream and format stay as they were.
     */
    public void setBitStream(BitStream stream) {
        if (stream != null) {
            currentStream = stream;
            TraceLogger.Logger.logDebug(TAG, "currentBitStream: isH265=" + currentStream.isH265());

            this.currentFormat = currentStream.getQualityType();
        }
    }

    private void applyDvdInfo(Dvd dvd) {
        if (dvd != null) {
            if (!TextUtils.isEmpty(dvd.head)) {
                hasHead = true;
                // Head and tail must be integer text. A non-numeric value throws
                // NumberFormatException out of updateFromVideoInfo, so pay, show and stream
                // selection do not run for that response.
                headDuration = Integer.valueOf(dvd.head);
            }
            if (!TextUtils.isEmpty(dvd.tail)) {
                hasTail = true;
                tailDuration = Integer.valueOf(dvd.tail);
            }
        }
    }

    public boolean hasHead() {
        return hasHead;
    }

    public boolean isDrmEnabled() {
        return this.drmEnabled;
    }

    public void setDrmEnabled(boolean drmEnabled) {
        this.drmEnabled = drmEnabled;
    }

    public int getPlayType() {
        return playType;
    }

    public String getVideoEncodeId() {
        return videoEncodeId;
    }

    public boolean isRtmp() {
        return rtmp;
    }

    public boolean isPhoneStream() {
        return isPhoneStream;
    }

    public String getPlayFrom() {
        return this.playFrom;
    }

    /**
     * 将backup地址拼接成字符串
     */
    public String buildBackupUrls(String[] backupUrls) {
        StringBuffer buffer = new StringBuffer();

        if (backupUrls != null && backupUrls.length > 0) {
            int sequence = 1;
            for (int i = 0; i < backupUrls.length; i++) {
                String ul = backupUrls[i];
                if (!TextUtils.isEmpty(ul)) {
                    buffer.append(ul).append("&backup=" + sequence);
                    sequence++;
                    if (i != backupUrls.length - 1) {
                        buffer.append(";");
                    }
                }
            }
        }

        return buffer.toString();
    }

    public BitStream selectBitStream(Context context, int requestQuality, String audioLang) {

        BitStream ret = null;
        // Returns null when the list is empty, for example before updateFromVideoInfo or when the
        // response has no streams.
        if (bitStreams == null || bitStreams.size() == 0) {
            TraceLogger.Logger.logInfo(TAG, "getBitStreamByQuality null, qualityType:" + requestQuality + " langCode:" + audioLang);
            DebugLog.log("BitStreamList is null：" + videoEncodeId);
            return ret;
        }

        int qualityType = requestQuality;
        // Codes -1 and 3 are replaced by the device-based code from chooseStreamMode, which is one
        // of 0 to 5.
        if (qualityType == -1 || qualityType == 3) {
            qualityType = chooseStreamMode(context);
        }

        int difference = MAX_DIFF;
        for (BitStream bitStream : bitStreams) {
            // A request for code 9 takes the first stream with that code and stops, regardless of
            // language.
            if (qualityType == 9 && bitStream.getQualityType() == qualityType) {
                ret = bitStream;
                break;
            }
            // With a language chosen, streams in other languages are never candidates. If none is
            // in that language, the result is null.
            if (audioLang != null && !audioLang.equals(bitStream.getLangCode())) {
                continue;
            }
            // Code 9 streams are never picked as an exact or nearest match for another request.
            if (bitStream.getQualityType() == 9) {

                continue;
            }

            if (bitStream.getQualityType() == qualityType) {

                // Among exact matches, the stream with the higher panorama type wins. On equal
                // panorama types the earlier stream is kept.
                if (ret != null
                        && ret.getQualityType() == bitStream.getQualityType()
                        && bitStream.getPanoramaType() <= ret.getPanoramaType()) {

                    bitStream = ret;
                }
                ret = bitStream;
                difference = 0;
            } else {
                // Distance is the gap between Definition level values. A candidate wins if its gap
                // is not larger than the best so far, so equal gaps with a different quality go to
                // the later stream. After an exact match, difference is 0 and only another
                // zero-gap stream can replace it.
                int temp = Math.abs(Definition.fromCode(bitStream.getQualityType()).levelValue - Definition.fromCode(qualityType).levelValue);
                if (temp <= difference) {
                    // A same-quality stream without a higher panorama type keeps the earlier
                    // choice, but the gap still updates.
                    if (ret != null
                            && ret.getQualityType() == bitStream.getQualityType()
                            && bitStream.getPanoramaType() <= ret.getPanoramaType()) {

                        difference = temp;
                        continue;
                    }
                    ret = bitStream;
                    difference = temp;
                }
            }
        }

        if (ret == null) {
            TraceLogger.Logger.logInfo(TAG, "can not find bitStream!");
            DebugLog.log("can not find bitStream vid:" + videoEncodeId + " qualityType:" + qualityType + " langCode:" + audioLang);
        }
        TraceLogger.Logger.logDebug(TAG, "retBitStream: isH265=" + (ret != null ? ret.isH265() : false));
        return ret;
    }

    public BitStream getCurrentBitStream() {
        return currentStream;
    }

    /** The stream now playing, which counts its failures. */
    public BitStream getVideoStreamInfo() {
        return currentStream;
    }

    private static final int STREAM_MODE_AUTO = 0;
    private static final int STREAM_MODE_SD = 1;
    private static final int STREAM_MODE_HD = 2;
    private static final int STREAM_MODE_HD2 = 3;
    private static final int STREAM_MODE_HD3 = 4;
    private int streamMode = STREAM_MODE_AUTO;

    /**
     * Default used by the no-argument and deprecated constructors. The params constructor copies
     * params.tempQuality instead.
     */
    private static final int TEMP_QUALITY_AUTO = 7;
    private int tempQuality = TEMP_QUALITY_AUTO;

    private boolean isPanorama;
    private boolean isPhoneStream;

    /**
     * Thresholds compared with the device level from PlayerUtil.getDeviceLevel in
     * chooseStreamMode.
     */
    private static final int RES_LIMIT_240 = 432;
    private static final int RES_LIMIT_360 = 648;
    private static final int RES_LIMIT_270 = 486;

    /**
     * Starts from HD. The controller's stream_mode maps 1 to HD, 2 to SD and 3 to AUTO. Mode 4
     * maps to HD3 when supported and AUTO otherwise, and 5 passes through as 5. Other values keep
     * HD.
     */
    private int chooseStreamMode(Context context) {
        int mode = STREAM_MODE_HD;
        if (this.videoInfo != null && this.videoInfo.getController() != null) {
            switch (this.videoInfo.getController().stream_mode) {
                case 1:
                    mode = STREAM_MODE_HD;
                    break;
                case 2:
                    mode = STREAM_MODE_SD;
                    break;
                case 3:
                    mode = STREAM_MODE_AUTO;
                    break;
                case 4:
                    if (MediaPlayerProxy.isHD3Supported()) {
                        mode = STREAM_MODE_HD3;
                    } else {
                        mode = STREAM_MODE_AUTO;
                    }
                    break;
                case 5:
                    mode = 5;
                    break;
            }
        }
        // These downgrades chain within one call. At device level 500, AUTO becomes SD since 648 >
        // 500, and SD stays since 486 ≤ 500. At level 400, AUTO becomes SD and then HD since 486 >
        // 400.
        if (mode == STREAM_MODE_AUTO && !MediaPlayerProxy.isHD2Supported()) {
            mode = STREAM_MODE_SD;
        }
        int cpuClass = PlayerUtil.getDeviceLevel(context);
        if (mode == STREAM_MODE_AUTO && getResolutionLimit(STREAM_MODE_AUTO) > cpuClass) {
            mode = STREAM_MODE_SD;
        }
        if (mode == STREAM_MODE_SD && getResolutionLimit(STREAM_MODE_SD) > cpuClass) {
            mode = STREAM_MODE_HD;
        }
        return mode;
    }

    /**
     * HD, HD2 and any unlisted mode get the 240 limit (432), and HD3 gets 972. chooseStreamMode
     * only asks for AUTO and SD.
     */
    private static int getResolutionLimit(int mode) {
        int widthLimit = RES_LIMIT_240;
        switch (mode) {
            case STREAM_MODE_AUTO:
                widthLimit = RES_LIMIT_360;
                break;
            case STREAM_MODE_SD:
                widthLimit = RES_LIMIT_270;
                break;
            case STREAM_MODE_HD3:
                widthLimit = 972;
                break;
        }
        return widthLimit;
    }

    public List<BitStream> getBitStreams() {
        return bitStreams;
    }

    /**
     * Does nothing without a stored response with streams. Results are appended to bitStreams and
     * nothing here clears it first.
     */
    private void buildBitStreams() {
        if (videoInfo == null || videoInfo.getStream() == null || videoInfo.getStream().length <= 0) {
            return;
        }

        Stream[] stream = videoInfo.getStream();
        List<BitStream> otherStreams = new ArrayList<>();
        List<BitStream> h265Streams = new ArrayList<>();

        for (Stream stm : stream) {
            // Null streams and streams without segments are skipped. So is any stream whose
            // descriptor DolbySupport cannot parse.
            if (stm == null || stm.segs == null) {
                continue;
            }
            StreamDesc desc = null;
            // Audio-only streams are described by their media type, and all others by their stream
            // type.
            if (stm.media_type != null && "audio".equals(stm.media_type)) {
                desc = DolbySupport.parseStreamDesc(stm.media_type);
            } else {
                desc = DolbySupport.parseStreamDesc(stm.stream_type);
            }
            if (desc == null) {
                continue;
            }

            TraceLogger.Logger.logDebug(TAG, "add seqment " + desc.name + " format=" + desc.format + " h265=" + desc.h265);
            DebugLog.log("ups parse seg ：" + desc.name
                    + " format=" + desc.format
                    + " h265=" + desc.h265);
            if (99 == desc.format) {
                this.dolbyStreamType = desc.name;
                TraceLogger.Logger.logDebug(TAG, "dolbyStreamType:" + dolbyStreamType);
            }

            BitStream bits = new BitStream(stm.logo, desc.url, desc.format, stm.stream_type, stm.media_type, desc.h265,
                    Math.max(stm.milliseconds_audio, stm.milliseconds_video), stm.size);
            bits.setWidth(stm.width);
            bits.setHeight(stm.height);
            bits.setM3u8Url(stm.m3u8_url);
            bits.setAudioLang(stm.audio_lang);
            bits.setSubtitleLang(stm.subtitle_lang);
            List<Segment> segs = new ArrayList<Segment>();
            for (Segs sg : stm.segs) {
                // Segments with neither a CDN nor an RTMP URL are dropped, so a stream may end up
                // with an empty segment list.
                if (sg != null && (sg.cdn_url != null || sg.rtmp_url != null)) {
                    Segment seg = new Segment(sg.fileid, sg.size, sg.total_milliseconds_video, sg.total_milliseconds_audio, sg.cdn_url, sg.rtmp_url, sg.ad);
                    seg.setCdnBackup(sg.cdn_backup);
                    segs.add(seg);
                }
            }
            bits.setSegments(segs);
            // Runs for every parsed stream, including H.265 streams that are filtered out below,
            // so their DRM keys are still stored.
            applyDrmInfo(stm, desc.format);
            if (bits.isH265()) {
                // An H.265 stream is kept only for non-RTMP playback with no subtitle host URL and
                // a quality other than 2.
                if (!isRtmp() && getCdnHostUrl() == null && bits.getQualityType() != 2) {
                    h265Streams.add(bits);
                }
            } else {
                otherStreams.add(bits);
            }
        }

        if (!ListUtil.isEmpty(h265Streams)) {
            this.bitStreams.addAll(h265Streams);
        }
        // A non-H.265 stream is added only when no accepted H.265 stream has its quality. For
        // example, H.265 at quality 1 with other streams at 1 and 0 gives [H.265 quality 1, other
        // quality 0].
        if (!ListUtil.isEmpty(otherStreams)) {
            for (BitStream bits : otherStreams) {
                boolean found = false;
                if (!ListUtil.isEmpty(h265Streams)) {
                    for (BitStream hbits : h265Streams) {
                        if (bits.getQualityType() == hbits.getQualityType()) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    this.bitStreams.add(bits);
                }
            }
        }
    }

    private void applyDrmInfo(Stream stm, int format) {
        // Streams without stream_ext record nothing.
        if (stm.stream_ext != null) {
            if ("copyrightDRM".equals(stm.drm_type)) {
                TraceLogger.Logger.logDebug(EncryptKeyUtil.TAG, "是自研drm视频");
                setInteractive(true);
                if ((!TextUtils.isEmpty(stm.encryptR_server)) && (!TextUtils.isEmpty(stm.stream_ext.copyright_key))) {
                    final String R1 = EncryptKeyUtil.getCurrentKeyIndex();
                    TraceLogger.Logger.logDebug(EncryptKeyUtil.TAG, "encryptR_server:" + stm.encryptR_server);
                    String drm_password = R1 + "," + stm.encryptR_server + "," + stm.stream_ext.copyright_key;

                    int tempQuality = identityQuality(format);
                    TraceLogger.Logger.logDebug(EncryptKeyUtil.TAG, "tempQuality:" + tempQuality);
                    String qualityStr = String.valueOf(tempQuality);
                    //drm的key由qualityStr结合audiolang组成
                    if (!TextUtils.isEmpty(stm.audio_lang)) {
                        qualityStr = qualityStr + stm.audio_lang;
                    }
                    drmKeys.put(qualityStr, drm_password);
                }
            } else if ("chinaDRM".equals(stm.drm_type)) {
                TraceLogger.Logger.logDebug(EncryptKeyUtil.TAG, "是商业drm视频");

                // A chinaDRM stream turns on the skip-intro flag. It stores a prefixed key and its
                // skip count under the same quality-plus-language string.
                setSkipIntro(true);
                String keyStr = stm.stream_ext.chinaDrmExtInf;
                int tempQuality = identityQuality(format);
                TraceLogger.Logger.logDebug(EncryptKeyUtil.TAG, "tempQuality:" + tempQuality);
                String qualityStr = String.valueOf(tempQuality);
                if (!TextUtils.isEmpty(stm.audio_lang)) {
                    qualityStr = qualityStr + stm.audio_lang;
                }
                drmKeys.put(qualityStr, "drm_key_irdeto:" + keyStr);

                skipCounts.put(qualityStr, stm.stream_ext.skipCnt);
            }
        }
    }

    /**
     * Returns the format unchanged, so DRM map keys use the raw format code.
     */
    private int identityQuality(int format) {
        return format;
    }

    public String getDrmKey() {

        String key = null;
        // The local key is used for direct URL playback, or when DRM is enabled and no quality has
        // been selected. setLocalDrmKey must be called before that.
        if (playUrl != null || (isCustomDrmUnset() && isQualityUnset())) {//缓存和Url直接播放需要外部设置DRMkey
            TraceLogger.Logger.logDebug(TAG, "缓存和Url直接播放需要外部设置DRMkey");
            key = localDrmKey;
        } else if (currentStream != null) {
            // The lookup string is the current stream's quality code followed by its language
            // code. It finds a key only when that text equals a string stored by applyDrmInfo, and
            // yields null otherwise.
            String qualityStr = String.valueOf(currentStream.getQualityType()) + currentStream.getLangCode();
            key = drmKeys.get(qualityStr);
        } else if (playUrl != null) {
            key = localDrmKey;
        }
        return key;
    }

    public void setLocalDrmKey(String key) {
        localDrmKey = key;
    }

    private String localDrmKey = null;

    public int retryCount = 0;
    public int seekOffset = 0;

    /**
     * Defaults to 1 until setMaxRetries is called.
     */
    private int maxRetries = 1;

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String title) {
        this.videoTitle = title;
    }

    public void setPanorama(boolean isVR) {
        this.isPanorama = isVR;
    }

    public boolean isPanorama() {
        return isPanorama;
    }

    public void setPrepared(boolean isPrepared) {
        this.isPrepared = isPrepared;
    }

    public void setDurationMs(int duration) {
        this.durationMs = duration;
    }

    public boolean isStreamReady() {
        return isStreamReady;
    }

    public void setStreamReady(boolean isStreamReady) {
        this.isStreamReady = isStreamReady;
    }

    public int getStreamType() {
        return this.streamType;
    }

    public VideoPlayInfo withAudioLang(String lang) {
        this.audioLang = lang;
        return this;
    }

    public String getAudioLang() {
        return audioLang;
    }

    private String shareUrl;

    public void setShareUrl(String url) {
        this.shareUrl = url;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setCdnHost(String cdnHost) {
        this.cdnHost = cdnHost;
    }


    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean islocked) {
        this.isLocked = islocked;
    }

    public int getSourceIndex() {
        return stageNumber;
    }

    public void setSourceIndex(int idx) {
        this.stageNumber = idx;
    }

    public Trial getTrial() {
        Trial trial = null;
        if (this.videoInfo != null) {
            trial = this.videoInfo.getTrial();
        }
        return trial;
    }

    /**
     * Returns 0 for non-panorama video.
     */
    public int getVrType() {
        TraceLogger.Logger.logDebug(TAG, "getVRType: enter");
        if (!isPanorama()) {
            TraceLogger.Logger.logDebug(TAG, "getVRType: return after isPanorama");
            return 0;
        }

        String tempType = "";
        int panoramaType = 0;

        // The vrType from the response is ignored for preloads, which leaves tempType empty and
        // the result 0.
        if (!isPreload() && null != videoInfo && videoInfo.getVideo() != null && !TextUtils.isEmpty(videoInfo.getVideo().vrType)) {
            tempType = videoInfo.getVideo().vrType;
            TraceLogger.Logger.logDebug(TAG, "getVRType ----> videoInfo :" + tempType);
        } else {
            TraceLogger.Logger.logDebug(TAG, "getVRType ----> is null");
        }

        if (currentStream != null) {
            // Panorama types 1 and 2 swap places in the tens digit. Any other type, or no current
            // stream, gives 0.
            switch (currentStream.getPanoramaType()) {
                case 0:
                    panoramaType = 0;
                    break;
                case 1:
                    panoramaType = 2;
                    break;
                case 2:
                    panoramaType = 1;
                    break;
                default:
                    panoramaType = 0;
                    break;
            }
        }

        // 十位为全景流类型，个位为vrType
        int ret = 0;
        if (!TextUtils.isEmpty(tempType)) {
            if (tempType.equals("1")) {
                ret = panoramaType * 10 + 1;
            } else if (tempType.equals("2")) {
                ret = panoramaType * 10 + 2;
            } else if (tempType.equals("3")) {
                ret = panoramaType * 10 + 3;
            } else if (tempType.equals("4")) {
                ret = panoramaType * 10 + 4;
            } else if (tempType.equals("5")) {
                ret = panoramaType * 10 + 5;
            }
        }
        return ret;
    }

    /**
     * Without a current stream, or with an unknown panorama type, the result is 1. Panorama types
     * 0, 1 and 2 map to 101, 103 and 102.
     */
    public int getStreamModeCode() {
        int ret = 1;
        if (currentStream != null) {
            switch (currentStream.getPanoramaType()) {
                case 0:
                    ret = 101;
                    break;
                case 1:
                    ret = 103;
                    break;
                case 2:
                    ret = 102;
                    break;
                default:
                    ret = 1;
                    break;
            }
        }
        return ret;

    }

    static Definition QUALITY_FLUENT = new Definition(5, 1);
    static Definition QUALITY_STANDARD = new Definition(2, 2);
    static Definition QUALITY_HIGH = new Definition(1, 4);
    static Definition QUALITY_SUPER = new Definition(0, 8);
    static Definition QUALITY_HD = new Definition(4, 16);
    static Definition QUALITY_DOLBY = new Definition(99, 32);

    /**
     * Checks the stream keys listed for the current language for either of the two literal names.
     * It is false before a response is stored.
     */
    public boolean hasMp4Hd3() {
        if (videoInfo == null || videoInfo.getVideo() == null) return false;
        String audioLang = getCurrentLangCode();
        List<String> bitstreamKeys = videoInfo.getVideo().getStreamByLanguage(audioLang);
        if (bitstreamKeys == null) return false;
        for (String key : bitstreamKeys) {
            if (key != null && (key.equals("mp4hd3") || key.equals("mp5hd3"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any built stream has quality code 4.
     */
    public boolean hasTrialBitStream() {
        List<BitStream> streams = getBitStreams();
        if (!ListUtil.isEmpty(streams)) {
            for (BitStream s : getBitStreams()) {
                if (s.getQualityType() == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    //网络状态
    private String networkType;

    public void setNetworkType(String nettype) {
        networkType = nettype;
    }

    /**
     * Falls back to "net" until setNetworkType is given a non-null value.
     */
    public String getNetworkType() {
        if (networkType == null) {
            return "net";
        }
        return networkType;
    }

    /**
     * Returns an empty string when there is no response or it has no ups block.
     */
    public String getPsid() {
        if (videoInfo != null && videoInfo.getUps() != null) {
            return videoInfo.getUps().psid;
        }
        return "";
    }


    /**
     * 自定义DRM未设置
     */
    public boolean isCustomDrmUnset() {
        return drmEnabled && isQualityUnset();
    }

    public boolean isLocalPlay() {
        return isLocal;
    }

    public boolean isInteractiveOrSkip() {
        return isInteractive() || isSkipIntro();
    }


    public boolean hasBitStreamFormat(int format) {
        List<BitStream> streams = getBitStreams();
        if (!ListUtil.isEmpty(streams)) {
            for (BitStream s : getBitStreams()) {
                if (s.getQualityType() == format) {
                    return true;
                }
            }
        }
        return false;
    }

    private int validCdnIndex = -1;

    /**
     * Without a current stream, returns 0 and caches nothing. Otherwise the first computed result
     * is cached in validCdnIndex and returned by later calls.
     */
    public int getValidCdnIndex() {
        if (getCurrentBitStream() == null) {
            return 0;
        }
        if (validCdnIndex != -1) {
            return validCdnIndex;
        }

        try {
            List<Segment> segments = getCurrentBitStream().getSegments();
            for (Segment segment : segments) {
                // RTMP playback checks each segment's RTMP URL and other playback its CDN URL.
                // Segments with an empty URL are skipped.
                String cdnUrl = isRtmp() ? segment.getRtmpUrl() : segment.getCdnUrl();
                if (segment == null || TextUtils.isEmpty(cdnUrl)) continue;
                String[] backups = segment.getCdnBackup();
                // A URL with the fixed relay prefix counts only when its first backup is non-empty
                // and lacks that prefix. Any other URL counts as soon as it has a non-empty backup
                // array.
                if (cdnUrl.startsWith("http://media-relay.example")) {
                    if (backups != null && backups.length > 0 && !TextUtils.isEmpty(backups[0]) && !backups[0].startsWith("http://media-relay.example")) {
                        validCdnIndex = 1;
                        return validCdnIndex;
                    }
                } else {
                    if (backups != null && backups.length > 0) {
                        validCdnIndex = 1;
                        return validCdnIndex;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        validCdnIndex = 0;
        return validCdnIndex;
    }

    /**
     * DRM values keyed by quality code plus audio language, filled by applyDrmInfo and read by
     * getDrmKey.
     */
    private Map<String, String> drmKeys = new HashMap<>();
    private Map<String, Integer> skipCounts = new HashMap<>();
    protected String lineName;

    public boolean hasAfterVideo() {
        return getAfterVideoInfo() != null;
    }

    public AfterVideoInfo getAfterVideoInfo() {
        AfterVideoInfo afterVideoInfo = null;
        if (videoInfo != null) {
            afterVideoInfo = videoInfo.getAfterVideoStream();
        }

        return afterVideoInfo;
    }

    /**
     * Clears the after-video stream on the stored response object itself, so hasAfterVideo returns
     * false afterwards.
     */
    public void clearAfterVideoInfo() {
        if (videoInfo != null && videoInfo.getAfterVideoStream() != null) {
            videoInfo.setAfterVideoStream(null);
        }
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public UpsUrlBuilder getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(UpsUrlBuilder requestParams) {
        this.requestParams = requestParams;
    }

    public boolean isLockedFlag() {
        return isLockedFlag;
    }

    public void setLockedFlag(boolean isLockedFlag) {
        this.isLockedFlag = isLockedFlag;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public String getLineName() {
        return lineName;
    }

    private String cdnHostUrl;
    private String fallbackUrl;

    /**
     * Only parseSubtitles sets the host and fallback URLs.
     */
    private void setCdnHostUrl(String cdnHostUrl) {
        this.cdnHostUrl = cdnHostUrl;
    }

    private void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    /**
     * A non-null value here during buildBitStreams excludes all H.265 streams.
     */
    public String getCdnHostUrl() {
        return cdnHostUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean isLiveFlag() {
        return isLive;
    }

    public boolean isLive = false;
    protected VideoInfo videoInfo;
    private int tailDuration;

    public int getTempQuality() {
        return tempQuality;
    }

    @Deprecated
    private void applyControllerInfo(Controller c) {
        if (c != null) {
            if ("1".equals(c.is_phone_stream)) {
                this.isPhoneStream = true;
            }
            streamMode = c.stream_mode;
        }
    }

    @Deprecated
    private int legacyQuality = 0;

    @Deprecated
    public void setLegacyQuality(int legacyQuality) {
        this.legacyQuality = legacyQuality;
    }

}
