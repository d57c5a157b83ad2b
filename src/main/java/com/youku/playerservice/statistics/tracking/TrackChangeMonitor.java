/*
 * Gathers the figures for a stream-quality switch and for a jump in playback position, and reports
 * each as a "NewOneChangeTrack" event through StatisticsUtil.reportEvent. For a switch,
 * onQualityChangeStart (through beginChange) saves the old and new stream types and a monotonic
 * start time, and the fluent setters add frame rate, bitrate and VPM index. reportAndReset, or
 * setQualityChangeResultInfo on failure, then builds and sends the event and clears those fields.
 * For a seek, the order is startTiming, then recordSwitch, then updatePosition, and that last call
 * sends the event. updatePosition also counts how many distinct whole seconds have been seen, and
 * both reports use that count as PlayTime.
 */
package com.youku.playerservice.statistics.tracking;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.statistics.PlayerTrackSession;
import com.youku.playerservice.statistics.StatisticsUtil;
import com.youku.playerservice.statistics.report.StatisticsReporter;
import com.youku.upsplayer.util.CommonUtil2;

import java.util.HashMap;
import java.util.Map;

public class TrackChangeMonitor {
    /**
     * Owning session: it supplies the vvId for every report and takes the success callback from
     * onQualityChangeSuccess.
     */
    private PlayerTrackSession session;

    /**
     * Number of times updatePosition saw a new whole-second position; fillTimingParams reports it
     * times 1000 as PlayTime, so 30 changes give 30000.
     */
    private double changeCount;
    /**
     * Milliseconds from changeStartMillis to the moment a report is built; recomputed in both
     * reportSeek and reportTrackChange.
     */
    private double timeConsume;
    private double videoFrameRate;
    private double avgVideoBitrate;
    /**
     * Taken from System.nanoTime() divided into milliseconds, so it is monotonic and only the
     * difference to a later reading means anything.
     */
    private long changeStartMillis;
    /**
     * -1 means no switch has begun; fromStreamType and toStreamType go to
     * StatisticsUtil.getVideoFormat as the before and after formats.
     */
    private int fromStreamType = -1;
    private int toStreamType = -1;
    private int sourceType;
    private int vpmIndex;
    private VideoPlayInfo currentVideoInfo;
    private String extraParams;
    private double bitrate;
    /**
     * Set by recordSwitch and cleared by startTiming and by updatePosition once it has sent the
     * seek report, so one recordSwitch yields at most one seek event.
     */
    private boolean tracking;

    /**
     * Wall-clock start of the seek timing window, set by startTiming; elapsedMillis is the span
     * measured when recordSwitch follows.
     */
    private long startTimeMillis;
    private long elapsedMillis;
    public double switchCount;
    public double totalPlayTime;

    /**
     * -1 until the first updatePosition call; pendingSeekSec is -1 whenever no seek start position
     * is waiting to be reported.
     */
    private double lastPositionSec = -1;
    private double pendingSeekSec = -1;

    public TrackChangeMonitor(PlayerTrackSession owner) {
        session = owner;
    }

    public void setExtraParams(String extras) {
        extraParams = extras;
    }

    public TrackChangeMonitor setVideoFrameRate(double fps) {
        videoFrameRate = fps;
        return this;
    }

    public TrackChangeMonitor setAvgVideoBitrate(double rate) {
        avgVideoBitrate = rate;
        return this;
    }

    public TrackChangeMonitor setVpmIndex(int index) {
        vpmIndex = index;
        return this;
    }

    public TrackChangeMonitor setBitrate(double rate) {
        bitrate = rate;
        return this;
    }

    /**
     * Starts timing a quality switch; the monotonic clock keeps timeConsume unaffected by changes
     * to the system time.
     */
    public void beginChange(int type, int fromType, int toType) {
        fromStreamType = fromType;
        toStreamType = toType;
        sourceType = type;
        changeStartMillis = System.nanoTime() / 1000000L;
    }

    public void startTiming() {
        // Saves the last known second as the seek's starting point; if no position has arrived yet
        // this stays -1 and the following recordSwitch adds no time.
        pendingSeekSec = lastPositionSec;
        elapsedMillis = 0;
        tracking = false;
        startTimeMillis = System.currentTimeMillis();
    }

    public void recordSwitch(VideoPlayInfo videoInfo) {
        tracking = true;
        currentVideoInfo = videoInfo;

        // Time is measured and added to totalPlayTime only when startTiming found a start
        // position; switchCount grows either way.
        if (pendingSeekSec != -1) {
            elapsedMillis = System.currentTimeMillis() - startTimeMillis;
            totalPlayTime += elapsedMillis;
        }
        ++switchCount;
    }

    /**
     * The fields are cleared even when reportTrackChange returns early on null info. Seek state,
     * switchCount, totalPlayTime and extraParams are left untouched.
     */
    public void reportAndReset(VideoPlayInfo videoInfo, boolean success, boolean isLive) {
        reportTrackChange(videoInfo, success, isLive);
        resetFields();
    }

    private void resetFields() {
        videoFrameRate = 0;
        avgVideoBitrate = 0;
        changeCount = 0;
        timeConsume = 0;
        fromStreamType = -1;
        toStreamType = -1;
        vpmIndex = 0;
        changeStartMillis = 0;
        bitrate = 0;
    }

    /**
     * posMs is cut to whole seconds, so 12999 gives 12. A pending seek is reported before
     * lastPositionSec changes, with pendingSeekSec as the start and this call's second as the
     * target.
     */
    public void updatePosition(int posMs, int totalMs) {
        int posSec = posMs / 1000;
        if (tracking && pendingSeekSec != -1) {
            reportSeek(currentVideoInfo, pendingSeekSec, posSec, elapsedMillis);
            tracking = false;
            pendingSeekSec = -1;
            elapsedMillis = 0;
        }
        // Repeated calls within the same second do not count; only a move to a different second
        // raises changeCount.
        if (lastPositionSec != posSec) {
            ++changeCount;
            lastPositionSec = posSec;
        }
    }

    /**
     * Returns 0 for a null or non-numeric string instead of throwing, so one bad value cannot drop
     * the other extra parameters.
     */
    private double parseDoubleSafe(String s) {
        double result = 0;
        try {
            result = Double.valueOf(s);
        } catch (Exception ignore) {
        }
        return result;
    }

    private void reportSeek(VideoPlayInfo videoInfo, double fromSec, double toSec, double durationMsec) {
        if (videoInfo == null) {
            CommonUtil2.logDebug("NewOneChangeTrack", "commit oneChange --> sdkvideoInfo is null.");
            return;
        }

        if (videoInfo.getParams() == null) {
            CommonUtil2.logDebug("NewOneChangeTrack", "commit oneChange --> playvideoinfo is null.");
            return;
        }

        timeConsume = System.nanoTime() / 1000000L - changeStartMillis;
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("changeType", "2");
        // The seek's start and target seconds, turned to strings such as "12.0", are sent in the
        // changeStateBefore and changeStateAfter fields.
        fillCommonParams(stringMap, videoInfo, fromSec + "", toSec + "", false);

        Map<String, Double> doubleMap = new HashMap<String, Double>();
        try {
            // extraParams is read as "key=value" pairs joined by '&'. Pieces with no '=' or with
            // more than one '=' are skipped, so "a=1&b=x&c" gives a=1.0 and b=0.0. A null
            // extraParams throws inside the try, which leaves the map without extras.
            String[] pairs = extraParams.split("&");
            if (pairs != null) {
                for (String pair : pairs) {
                    String[] kv = pair.split("=");
                    if (kv != null && kv.length == 2) {
                        String key = kv[0];
                        String value = kv[1];
                        doubleMap.put(key, parseDoubleSafe(value));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The timeConsume slot receives the seek's measured duration passed in by updatePosition,
        // not the timeConsume field computed above.
        fillTimingParams(doubleMap, videoInfo, durationMsec);
        StatisticsReporter.setParams(stringMap, doubleMap);
        StatisticsUtil.reportEvent("NewOneChangeTrack", "seek埋点", stringMap, doubleMap);
    }

    private void reportTrackChange(VideoPlayInfo videoInfo, boolean success, boolean isLive) {
        if (videoInfo == null) {
            CommonUtil2.logDebug("", "commit oneChange --> sdkvideoInfo is null.");
            return;
        }
        if (videoInfo.getParams() == null) {
            CommonUtil2.logDebug("", "commit oneChange --> playvideoinfo is null.");
            return;
        }

        timeConsume = System.nanoTime() / 1000000L - changeStartMillis;

        Map<String, String> stringMap = new HashMap<String, String>();
        // Both formats combine the saved stream type with the video's Dolby stream type, so a
        // report made without beginChange passes -1 for both.
        String changeStateBefore = StatisticsUtil.getVideoFormat(fromStreamType, videoInfo.getDolbyStreamType());
        String changeStateAfter = StatisticsUtil.getVideoFormat(toStreamType, videoInfo.getDolbyStreamType());
        stringMap.put("changeType", "0");
        stringMap.put("isSuccess", success ? "1" : "0");
        fillCommonParams(stringMap, videoInfo, changeStateBefore, changeStateAfter, isLive);

        Map<String, Double> doubleMap = new HashMap<String, Double>();
        doubleMap.put("videoFrameRate", videoFrameRate);
        doubleMap.put("avgVideoBitrate", avgVideoBitrate);
        fillTimingParams(doubleMap, videoInfo, timeConsume);
        StatisticsReporter.setParams(stringMap, doubleMap);
        StatisticsUtil.reportEvent("NewOneChangeTrack", "切换清晰度监控埋点", stringMap, doubleMap);
    }

    /**
     * Fills the string fields shared by switch and seek reports. playWay is "local" when
     * isCustomDrmUnset is true and the network type otherwise; VPMIndex is whatever was last set,
     * or 0 after a reset.
     */
    private void fillCommonParams(Map<String, String> stringMap, VideoPlayInfo videoInfo, String changeStateBefore, String changeStateAfter, boolean isLive) {
        stringMap.put("codeVersion", "1.0");
        stringMap.put("vvId", session.getTrackId());
        stringMap.put("mediaType", (isLive ? MotuMediaType.LIVE.getValue() : MotuMediaType.VOD.getValue()) + "");
        stringMap.put("videoCode", videoInfo.getParams().getVideoParams().getString("videoCodec"));
        stringMap.put("videoFormat", StatisticsUtil.getVideoFormat(videoInfo.getCurrentFormat(), videoInfo.getDolbyStreamType()));
        stringMap.put("playWay", videoInfo.isCustomDrmUnset() ? "local" : videoInfo.getNetworkType());
        stringMap.put("decodingType", StatisticsUtil.getDecodingType(videoInfo));
        stringMap.put("vid", videoInfo.getVideoEncodeId());
        stringMap.put("psid", videoInfo.getPsid());
        stringMap.put("VPMIndex", vpmIndex + "");
        stringMap.put("changeStateBefore", changeStateBefore);
        stringMap.put("changeStateAfter", changeStateAfter);
    }

    /**
     * PlayTime is derived from the per-second change count, not from elapsed wall time;
     * currentPosition and videoPlayDuration come from the video info.
     */
    private void fillTimingParams(Map<String, Double> doubleMap, VideoPlayInfo videoInfo, double time) {
        doubleMap.put("timeConsume", time);
        doubleMap.put("videoPlayDuration", (double) videoInfo.getDurationMs());
        doubleMap.put("PlayTime", changeCount * 1000);
        doubleMap.put("currentPosition", (double) videoInfo.getProgress());
    }

    /**
     * Chooses the source type passed to beginChange: 1 when true, 0 when false.
     */
    private boolean smooth;

    /** Whether the switch keeps playing while the new stream loads. */
    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public void onQualityChangeStart(int newQuality, int oldQuality, int networkError, VideoPlayInfo videoInfo) {
        // The old quality is the "from" type and the new quality the "to" type, so the argument
        // order is swapped relative to this method's parameters.
        beginChange(smooth ? 1 : 0, oldQuality, newQuality);
    }

    /** The new stream plays: the switch is reported with the player's figures. */
    public void onQualityChangeSuccess(VideoPlayInfo videoInfo) {
        // A null videoInfo is passed on as null parameters instead of being dereferenced here.
        session.onSwitchVideo(true, videoInfo != null ? videoInfo.getParams() : null, videoInfo);
    }

    /** A switch that failed is reported at once, as unsuccessful. */
    public void setQualityChangeResultInfo(String result, String errorCode, VideoPlayInfo videoInfo) {
        // The report always marks the stream as VOD, because isLive is false; result and errorCode
        // do not go into the event.
        reportAndReset(videoInfo, false, false);
    }
}
