/*
 * Collects one playback's timings and tags and sends its begin and end video-view records. Player
 * and listener callbacks drive three clocks: a play-time stopwatch (resume and pause accumulate
 * playTime in ms, excluding ads), a load clock that yields loadLatency, and a loading span whose
 * length is added to the session's impairment duration. parseStatsString reads the native
 * key=value stats text into the decoding flag, the codec and the stage costs kept in costMap.
 * reportPlay combines this state with the session and params into MotuMediaInfo tags and
 * MotuStatisticsInfo numbers, then sends them to StatisticsReporter and as a "VVTrack" track.
 */
package com.youku.playerservice.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;
import com.youku.do_.util.Logger;
import com.youku.playerservice.NativePlayer;
import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.data.Segment;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.statistics.report.StatisticsReporter;
import com.youku.playerservice.util.MappingTableUtil;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.UpsSwitch;
import com.youku.upsplayer.module.UpsTimingInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlaybackTracker {

    /**
     * Read for its play info: parseStatsString writes flags into it, and the position-only
     * overloads pass it on.
     */
    private final NativePlayer player;

    private final PlayerTrackSession playSession;

    /**
     * Start in ms of the play stretch now running, or 0 while paused; pause folds the stretch into
     * playTime.
     */
    protected long playStartTime = 0;

    private long cachedTime = 0;

    /**
     * Parsed from the native stats text; 0 when the key is missing or not numeric.
     */
    protected double cdnUrlReqDuration;

    /**
     * Semicolon-joined server IPs, built by appendCdnIp.
     */
    protected String cdnIpList = "";

    /**
     * Duration passed with the last stats text; it also goes into costMap as D_Native_MainThread.
     */
    public long nativeMainThreadTime = 0;

    protected long dolbyTime = 0;

    /**
     * Per-stage costs keyed by name. No method here clears it, so entries are only overwritten and
     * a later record carries the last value seen for each key.
     */
    protected HashMap<String, Double> costMap = new HashMap<>();

    public double avgVideoBitrate = 0;

    /**
     * Start in ms of the load measured into loadLatency. resume sets it only while it is 0 and no
     * switch is running.
     */
    public long loadStartTime;

    /**
     * Play time in ms summed over finished stretches only.
     */
    protected long playTime = 0;

    /**
     * Ms from loadStartTime to the first frame, or to markLoadEnd during a switch; sent as the
     * buffer latency.
     */
    public long loadLatency;

    public double videoFrameRate = 0;

    /**
     * Codec from the last stats text; null until one has been parsed.
     */
    private MotuVideoCode videoCode;

    /**
     * Index of the segment whose URL getPlayUrl reports; set by setLoopPlayIndex and appendCdnIp.
     */
    protected int loopPlayIndex = 0;

    /**
     * Taken from the player once. It may be null, and every use checks for that.
     */
    private PlayStatsListener cdnStats;

    /**
     * UPS request timings, copied into costMap at begin; zeros are sent while it is null.
     */
    public UpsTimingInfo timingInfo;

    // 首次播放标记
    protected static boolean isFirstPlay = true;

    /**
     * Count of incrementSwitchCount calls, held as a double so it fits the statistics map.
     */
    private double switchCount;

    /**
     * The stats listener is read only here, so a listener set on the player later is not seen by
     * this tracker.
     */
    public PlaybackTracker(PlayerTrack playerTrack, PlayerTrackSession session) {
        player = playerTrack.getPlayer();
        playSession = session;
        cdnStats = playerTrack.getPlayer().getStatsListener();
    }

    /**
     * Adds the running stretch to playTime, clamped at 0, and stops it. Calling again while
     * stopped adds nothing. For example, a start at 5000 ms and a pause at 8200 add 3200.
     */
    public void pause(VideoPlayInfo playInfo) {
        if (playStartTime > 0) {
            long now = System.nanoTime() / 1000000;
            playTime += Math.max(now - playStartTime, 0);
        }
        playStartTime = 0;
        Logger.logDebug("VVTrack", "pause playTime:" + playTime);
    }

    /**
     * A stretch starts only if none is running, so a repeated resume does not move its start. The
     * load start is set the same way, and is kept until markLoadStart overwrites it; the argument
     * is not used.
     */
    public void resume(VideoPlayInfo playInfo) {
        if (playStartTime <= 0) {
            playStartTime = System.nanoTime() / 1000000;
        }

        if (!playSession.isSwitching && loadStartTime <= 0) {
            loadStartTime = System.nanoTime() / 1000000;
        }
    }

    public void onPlayBegin(Context context, int stage, VideoPlayInfo playInfo) {
        reportPlay("begin", stage, playInfo, false);
    }

    public void onPlayEnd(Context context, VideoPlayInfo playInfo) {
        reportPlay("end", 0, playInfo, false);
    }

    /**
     * Builds and sends one video-view record. params comes from the session and is used without a
     * null check. For "begin", the cost map is refreshed from the UPS timings and the listener
     * first; for "end", the listener is finished. Both then send the whole cost map.
     */
    private void reportPlay(String opt, int stage, VideoPlayInfo playInfo, boolean live) {
        PlayerParams params = playSession.getPlayParams();
        // loadLatency is formatted with two decimals and parsed back below: 1234 gives "1234.00",
        // then 1234.0. The Chinese locale formats with a dot, so parseDouble can read the result.
        String avgLoadTime = String.format(Locale.CHINA, "%.2f", loadLatency + 0f);
        MotuMediaInfo motuMediaInfo = new MotuMediaInfo();

        motuMediaInfo.mediaType = (live) ? MotuMediaType.LIVE : MotuMediaType.VOD;
        motuMediaInfo.videoCode = videoCode;
        if (playInfo != null) {
            motuMediaInfo.videoFormat = MappingTableUtil.resolveQualityName(playInfo);
        }
        motuMediaInfo.playType = opt;

        motuMediaInfo.playWay = "net";
        if (playInfo != null) {
            motuMediaInfo.playWay = playInfo.isCustomDrmUnset() ? "local" : playInfo.getNetworkType();
        }
        motuMediaInfo.playerCore = "12";

        motuMediaInfo.extInfoData = new HashMap<>();
        motuMediaInfo.extInfoData.put("codeVersion", "1.0");
        motuMediaInfo.extInfoData.put("vvId", playSession.getTrackId()); // VVID
        motuMediaInfo.extInfoData.put("videoType", playInfo != null ? playInfo.getVideoCtype() : ""); // 视频类型
        motuMediaInfo.extInfoData.put("isRtmpe", "0"); // 是否加密
        if (playInfo != null) {
            motuMediaInfo.extInfoData.put("isRtmpe", String.valueOf(playInfo.getPlayMode()));
        }
        motuMediaInfo.extInfoData.put("userId", playSession.getUserId()); // 用户id
        motuMediaInfo.extInfoData.put("vid", playInfo != null ? playInfo.getVideoEncodeId() : null);
        motuMediaInfo.extInfoData.put("isAuto", StatisticsUtil.isAutoMode(params) ? "1" : "0"); // 是否是自动码率标记
        motuMediaInfo.extInfoData.put("showId", params.getShowId());
        motuMediaInfo.extInfoData.put("isCDN", playSession.getCdnType(params));
        motuMediaInfo.extInfoData.put("vvSource", params.getExtras().getString("vvSource"));// vv来源
        motuMediaInfo.extInfoData.put("decodingType", getDecodingType(playInfo)); // 解码方式
        motuMediaInfo.extInfoData.put("psid", (playInfo != null) ? playInfo.getPsid() : null);
        motuMediaInfo.extInfoData.put("preloadinfo", params.getExtras().getString("preloadInfo")); // 预加载统计
        motuMediaInfo.extInfoData.put("multiCDN", (playInfo != null) ? String.valueOf(playInfo.getValidCdnIndex()) : null); // 多节点Id
        motuMediaInfo.extInfoData.put("shiftCDN", params.getExtras().getString("shiftCDN")); // 节点切换tag
        // isFirstPlay is static, so only the first record sent by any tracker in the process
        // carries "1"; every later record carries "0".
        motuMediaInfo.extInfoData.put("isFirstPlay", isFirstPlay ? "1" : "0"); // 首次播放标记
        if (isFirstPlay) {
            isFirstPlay = false;
        }
        motuMediaInfo.extInfoData.put("isVip", playSession.isVip() ? "1" : "0"); // 用户是否为Vip
        motuMediaInfo.extInfoData.put("sourceIdentity", params.replayOrReserve ? "\u56de\u770b\u6216\u9884\u7ea6" : null); // 来源标识
        motuMediaInfo.extInfoData.put("isPlayFromCache", params.getExtras().getString("isPlayFromCache"));

        motuMediaInfo.beforeDurationAdtype = playSession.quitReporter.getQuitReason().getValue();

        motuMediaInfo.extInfoData.put("URL", getPlayUrl(playInfo));
        motuMediaInfo.extInfoData.put("vvEndTime", (playInfo != null) ? String.valueOf(playInfo.getProgress()) : null);
        motuMediaInfo.extInfoData.put("DolbyType", (playInfo != null ? playInfo.getDolbyStreamType() : ""));
        motuMediaInfo.extInfoData.put("compressType", UpsSwitch.isCompressEnabled() ? "1" : "0");

        MotuStatisticsInfo motuStatisticsInfo = new MotuStatisticsInfo();

        motuStatisticsInfo.avgVideoBitrate = avgVideoBitrate;
        motuStatisticsInfo.bufferLatency = parseDouble(avgLoadTime);
        motuStatisticsInfo.videoFirstFrameDuration = parseDouble("0");
        // Impairment values come from the session's play info, which onLoadEnd and addLoadTimes
        // update.
        motuStatisticsInfo.impairmentDuration = playSession.playInfo.impairmentDuration;
        motuStatisticsInfo.impairmentFrequency = playSession.playInfo.impairmentFrequency;
        motuStatisticsInfo.videoFirstFrameDuration = parseDouble("0");                        // 视频首帧时长
        if (playInfo != null) {
            motuStatisticsInfo.videoPlayDuration = playInfo.getDurationMs();
        }
        motuStatisticsInfo.videoFrameRate = videoFrameRate;  // 视频帧率
        // Play time in ms is capped at 60,000,000 and round-tripped through text like the latency.
        // A stretch still running at report time is not counted, because only playTime is read.
        motuStatisticsInfo.duration = parseDouble(String.format(Locale.CHINA, "%.2f", Math.min(playTime, 60000000f)));

        motuStatisticsInfo.extStatisticsData = new HashMap<>();
        motuStatisticsInfo.extStatisticsData.put("FrameLossCount", (double) playSession.playInfo.frameLossCount);
        // The average frame loss per addFrameLoss sample goes under this key, or -1.0 when there
        // are no samples.
        motuStatisticsInfo.extStatisticsData.put("cpuUsage", getAverageFrameLoss()); // cpu使用率
        motuStatisticsInfo.cdnUrlReqDuration = cdnUrlReqDuration;

        // The refresh runs before the merge below, so a begin record carries the current UPS and
        // listener costs.
        if (opt == "begin") {
            fillCostStats();
        }
        if (opt == "end" && cdnStats != null) {
            cdnStats.finish();
        }
        // Cost entries are merged before the fixed keys that follow, so any of those keys replaces
        // a same-named cost entry.
        motuStatisticsInfo.extStatisticsData.putAll(costMap);
        motuStatisticsInfo.extStatisticsData.put("speedX", params.getExtras().getDouble("speedX"));
        motuStatisticsInfo.extStatisticsData.put("DolbyTime", (double) dolbyTime);
        motuMediaInfo.extInfoData.put("loopPlayIndex", "" + params.getExtras().getInt("loopPlayIndex"));
        motuStatisticsInfo.extStatisticsData.put("feedType", params.getExtras().getDouble("feedMode"));
        motuStatisticsInfo.extStatisticsData.put("switchCount", switchCount);
        motuStatisticsInfo.extStatisticsData.put("beginStage", (double) stage);

        StatisticsReporter.reportPlayInfo(motuMediaInfo, motuStatisticsInfo);
        StatisticsUtil.reportTrack("VVTrack", "VV " + opt, motuMediaInfo.toMap(), motuStatisticsInfo.toMap());
    }


    /**
     * Parses text of the form key=value;key=value. A part without exactly one '=' is dropped, so
     * "a=b=c" and "a" are both ignored, and a repeated key keeps its last value. A missing key
     * gives null, which parseDouble turns into 0 along with a commit-error report. Any Exception
     * or Error is printed and skips the rest of the update, but nativeMainThreadTime is already
     * set by then.
     */
    public void parseStatsString(Object stats, long duration) {
        nativeMainThreadTime = duration;
        try {
            if (stats != null) {
                String[] ss = stats.toString().split(";");
                if (ss != null) {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    for (int i = 0; i < ss.length; i++) {
                        if (!TextUtils.isEmpty(ss[i])) {
                            String[] pkv = ss[i].split("=");
                            if (pkv != null && pkv.length == 2) {
                                paramsMap.put(pkv[0], pkv[1]);
                            }
                        }
                    }

                    // A videoHW value of "1" sets the play info's DRM-enabled flag, which
                    // getDecodingType reads as hardware decoding. Any other value, including a
                    // missing one, clears it.
                    if ("1".equals(paramsMap.get("videoHW"))) {
                        player.getPlayInfo().setDrmEnabled(true);
                    } else {
                        player.getPlayInfo().setDrmEnabled(false);
                    }
                    //编码格式
                    if ("1".equals(paramsMap.get("videoCodec"))) {
                        // Anything other than "1", including a missing value, counts as H264.
                        videoCode = MotuVideoCode.HEVC;
                    } else {
                        videoCode = MotuVideoCode.H264;
                    }
                    // The raw value, possibly null, is kept in the params extras; error records
                    // read the same key as videoCode.
                    player.getPlayInfo().getParams().getExtras().putString("videoCodec", paramsMap.get("videoCodec"));

                    String D_CDN_ONPrepare = paramsMap.get("D_CDN_ONPrepare");
                    String D_CDN_ONPrepare_open = paramsMap.get("D_CDN_ONPrepare_open");
                    String D_CDN_Find_StreamInfo = paramsMap.get("D_CDN_Find_StreamInfo");
                    String D_CDN_READ_First_Frame = paramsMap.get("D_CDN_READ_First_Frame");
                    String D_Decode_First_Frame = paramsMap.get("D_Decode_First_Frame");
                    String D_CND_OPEN_AVIO = paramsMap.get("D_CND_OPEN_AVIO");
                    String D_CND_OPEN_Header = paramsMap.get("D_CND_OPEN_Header");
                    String D_PIPE_Create = paramsMap.get("D_PIPE_Create");

                    String cdnURLReqDurationKey = "cdnUrlReqDuration";
                    String cdnUrlReqDurationStr = paramsMap.get(cdnURLReqDurationKey);
                    cdnUrlReqDuration = parseDouble(cdnUrlReqDurationStr);

                    // 填充PlayStatsListener
                    if (cdnStats != null) {
                        // The listener receives the raw strings, while the local cost map below
                        // stores the parsed numbers.
                        cdnStats.setOnPrepareCost(D_CDN_ONPrepare);
                        cdnStats.setOnPrepareOpenCost(D_CDN_ONPrepare_open);
                        cdnStats.setFindStreamInfoCost(D_CDN_Find_StreamInfo);
                        cdnStats.setReadFirstFrameCost(D_CDN_READ_First_Frame);
                        cdnStats.setDecodeFirstFrameCost(D_Decode_First_Frame);
                        cdnStats.setCdnUrlReqDuration("" + cdnUrlReqDuration);
                        cdnStats.setNativeMainThreadTime(duration);
                    }

                    costMap.put("D_CDN_ONPrepare", parseDouble(D_CDN_ONPrepare));
                    costMap.put("D_CDN_ONPrepare_open", parseDouble(D_CDN_ONPrepare_open));
                    costMap.put("D_CDN_Find_StreamInfo", parseDouble(D_CDN_Find_StreamInfo));
                    costMap.put("D_CDN_READ_First_Frame", parseDouble(D_CDN_READ_First_Frame));
                    costMap.put("D_Decode_First_Frame", parseDouble(D_Decode_First_Frame));
                    costMap.put("D_CND_OPEN_AVIO", parseDouble(D_CND_OPEN_AVIO));
                    costMap.put("D_CND_OPEN_Header", parseDouble(D_CND_OPEN_Header));
                    costMap.put("D_PIPE_Create", parseDouble(D_PIPE_Create));
                    // The main-thread time is stored as a cost alongside the native stage costs.
                    costMap.put("D_Native_MainThread", (double) nativeMainThreadTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The UPS keys are reset to 0 before copying, so a null timingInfo sends zeros rather than
     * stale values. Listener costs are added last and win on any shared key.
     */
    private void fillCostStats() {
        costMap.put("ckeyCost", 0.0);
        costMap.put("netCost", 0.0);
        costMap.put("jsonParserCost", 0.0);
        if (timingInfo != null) {
            costMap.put("ckeyCost", ((double) timingInfo.ckeyCost));
            costMap.put("netCost", ((double) timingInfo.netCost));
            costMap.put("jsonParserCost", ((double) timingInfo.jsonParserCost));
        }
        if (cdnStats != null) {
            costMap.putAll(cdnStats.getCostMap());
        }
    }

    protected String getDecodingType(VideoPlayInfo videoInfo) {
        // Hardware when the DRM-enabled flag is set (from videoHW in parseStatsString), software
        // otherwise, including for null play info. The value is sent as the enum ordinal in text.
        return (videoInfo != null && videoInfo.isDrmEnabled() ? DecodingType.HARDWARE.ordinal() : DecodingType.SOFTWARE.ordinal()) + "";
    }


    /**
     * Returns the URL of the segment at loopPlayIndex, falling back to its backup URL. It returns
     * "" when there is no play info or bit stream, or when the segment or both of its URLs are
     * empty. It returns null when the segment list is null, empty or too short: 3 segments with
     * index 3 give null.
     */
    protected String getPlayUrl(VideoPlayInfo playInfo) {
        String url = "";
        if (playInfo != null && playInfo.getCurrentBitStream() != null) {
            List<Segment> segs = playInfo.getCurrentBitStream().getSegments();
            if (segs != null && segs.size() > 0 && loopPlayIndex < segs.size()) {
                Segment seg = segs.get(loopPlayIndex);
                if (seg != null) {
                    if (!TextUtils.isEmpty(seg.getUrl())) {
                        url = seg.getUrl();
                    } else if (!TextUtils.isEmpty(seg.getBackupUrl())) {
                        url = seg.getBackupUrl();
                    }
                }
            } else {
                url = null;
            }
        }
        return url;
    }


    public void setLoopPlayIndex(int index) {
        loopPlayIndex = index;

    }

    public void appendCdnIp(int index, int cndIp, VideoPlayInfo playInfo) {
        loopPlayIndex = index;
        String ip = PlayerUtil.intToIp(cndIp);
        if (!TextUtils.isEmpty(ip)) {
            if (ip.equals("0.0.0.0")) {
                ip = "";
            }
            if (cdnIpList.equals("")) {
                cdnIpList = ip;
            } else {
                cdnIpList += ";" + ip;
            }
        }
    }

    /**
     * Returns 0 for null or non-numeric text and reports the failing string through
     * reportCommitError, so a real 0 and a failure look the same to callers.
     */
    protected double parseDouble(String str) {
        double result = 0;
        try {
            result = Double.valueOf(str);
        } catch (Exception e) {
            StatisticsReporter.reportCommitError("vpm", "commitPlayKeyStatistics", "01", str);
        }
        return result;
    }

    public void markLoadEnd(VideoPlayInfo playInfo) {
        // loadLatency is set here only during a switch; outside a switch, onPlayStart measures it
        // instead.
        if (playSession.isSwitching) {
            loadLatency = System.nanoTime() / 1000000 - loadStartTime;
        }
    }

    public void markLoadStart() {
        loadStartTime = System.nanoTime() / 1000000;
    }

    public void incrementSwitchCount() {
        switchCount += 1;
    }

    private int frameLossSum;

    private int frameLossCount;

    /**
     * Each call is one sample, and the average is the sum over the number of calls: calls with 3
     * and 4 give 3.5.
     */
    public void addFrameLoss(int val) {
        frameLossSum += val;
        frameLossCount++;
    }

    /**
     * The sum is widened before dividing, so a sum of 7 over 2 samples gives 3.5. -1.0 means no
     * samples.
     */
    private double getAverageFrameLoss() {
        return frameLossCount > 0 ? (double) frameLossSum / frameLossCount : -1.0;
    }

    // What the listener tells of the playback, and what it makes of it.

    /** Tags of the playback (site, server IPs, occurrences, ad type) as last told. */
    protected final Map<String, String> extTags = new HashMap<>();

    /** Start of the loading now running, 0 when none runs. */
    private long loadBeginTime;

    /**
     * Same monotonic millisecond base as the other timestamps, so differences between them are
     * valid.
     */
    private static long now() {
        return System.nanoTime() / 1000000;
    }

    public void setSite(String site) {
        setExtTagValue("site", site);
    }

    public void setExtTagValue(String name, String value) {
        // A later value for the same name replaces the earlier one; HashMap also stores a null
        // value as it is.
        extTags.put(name, value);
    }

    public void onInfo(String type, String detail, String arg0, String arg1, String arg2, int what, int extra, int position, int duration) {
        // Only type and detail are kept, as one tag; the other arguments are ignored.
        setExtTagValue(type, detail);
    }

    public void setAdType(int adType) {
        setExtTagValue("adType", String.valueOf(adType));
    }

    public void onCpuUsage(int usage) {
        setExtTagValue("cpu", String.valueOf(usage));
    }

    /** The player starts: the time to the first frame is measured from here. */
    public void onPlayerSDKInited() {
        markLoadStart();
    }

    /** The first frame: the time since the player prepared is the record's buffer latency. */
    public void onPlayStart(VideoPlayInfo playInfo) {
        // Without a recorded start (0), the latency keeps its previous value.
        if (loadStartTime > 0) {
            loadLatency = now() - loadStartTime;
        }
    }

    /** The video view begins: play time counts and the begin record goes out. */
    public void onVVBegin(VideoPlayInfo playInfo) {
        // resume runs first, so the play stopwatch and the load start are set before the begin
        // record is built; beginStage goes out as 0.
        resume(playInfo);
        onPlayBegin(playSession.getContext(), 0, playInfo);
    }

    public void onVVEnd(VideoPlayInfo playInfo) {
        // Only stops the play stopwatch; no end record is sent from here.
        pause(playInfo);
    }

    public void play(VideoPlayInfo playInfo) {
        resume(playInfo);
    }

    /** A seek or stall starts from where the last position update was. */
    public void onSeekStart(int duration, int position) {
        // The position arguments are not used; the switch reporter keeps its own timing.
        playSession.switchReporter.startTiming();
    }

    public void onSeekEnd(VideoPlayInfo playInfo) {
        playSession.switchReporter.recordSwitch(playInfo);
    }

    public void onSeekEnd(int position) {
        // Looks up the play info from the player for callers that have only a position.
        onSeekEnd(player.getPlayInfo());
    }

    public void onCurrentPositionUpdate(int duration, int position) {
        playSession.switchReporter.updatePosition(position, duration);
    }

    /** A loading (a seek, or a stall while playing) begins. */
    public void onLoadBegin() {
        // Also starts switch timing, so every loading is timed by the switch reporter as a seek
        // would be.
        loadBeginTime = now();
        onSeekStart(0, 0);
    }

    /** Its time is added to the impairment. */
    public void onLoadEnd(VideoPlayInfo playInfo) {
        // A loading adds its time once, and only if it has a recorded start; clearing the start
        // makes a second end add nothing. For example, a begin at 2000 ms and an end at 2600 add
        // 600 ms.
        if (loadBeginTime > 0) {
            playSession.playInfo.impairmentDuration += now() - loadBeginTime;
            loadBeginTime = 0;
        }
    }

    public void onLoadEnd(int duration, int position) {
        onLoadEnd(player.getPlayInfo());
    }

    public void addLoadTimes(Object attach, int position) {
        // Counts one stall occurrence; attach and position are ignored.
        playSession.playInfo.impairmentFrequency++;
    }

    public void addFrameLoss(int count, int position) {
        // Feeds both the local average (one sample) and the session total that is sent as
        // FrameLossCount.
        addFrameLoss(count);
        playSession.playInfo.frameLossCount += count;
    }

    /** Play time so far in seconds, the running stretch included. */
    public long getTotalTime() {
        // Integer division truncates: 4500 ms played plus a 700 ms running stretch gives 5.
        return (playTime + (playStartTime > 0 ? now() - playStartTime : 0)) / 1000;
    }

    /** The position past which the playback counts as watched to the end. */
    public void markSeekReport(int position) {
        setExtTagValue("endPosition", String.valueOf(position));
    }

    /** The video has played to its end: play time stops. */
    public void onPlayEnd(int duration, int position, VideoPlayInfo playInfo) {
        pause(playInfo);
    }

    /** Then the session ends with its end record. */
    public void updatePlayEndInfo(VideoPlayInfo playInfo) {
        playSession.finishTrack(0, playInfo);
    }

    // Ads are not play time.
    public void onAdvertisementStart(boolean single, int index, VideoPlayInfo playInfo) {
        pause(playInfo);
    }

    public void onAdvertisementEnd() {
        // resume ignores its argument, so null is harmless. It may also set loadStartTime if none
        // is set and no switch is running.
        resume(null);
    }

    public void onAdvertisementWithVPMStart(boolean single, int index, VideoPlayInfo playInfo) {
        pause(playInfo);
    }

    public void onAdvertisementWithVPMEnd() {
        resume(null);
    }
}
