/*
 * Builds and sends error records for a playback session. onError picks one integer code from the
 * error detail or the report string and passes it through reportErrorCode to reportError.
 * reportError fills a MotuVideoPlayErrInfo with tag strings and a MotuVideoPlayErrStatisticsInfo
 * with timings, then sends both to StatisticsReporter and as a "NewErrorTrack" track. The last
 * message stored by setErrorMsg supplies the server IP, URL, via, connection list and native
 * timings when present. markLoadingStart and markLoadingEnd, or markPlayValid, time a loading span
 * that is sent as loading2backtime.
 */
package com.youku.playerservice.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.statistics.report.StatisticsReporter;
import com.youku.playerservice.util.MappingTableUtil;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.uplayer.PlayerErrorMsg;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;

import java.util.HashMap;

public class PlaybackErrorTracker {

    /**
     * Millisecond timestamp from the monotonic clock; 0 means no loading is being timed, and
     * markLoadingEnd then leaves loadingDuration unchanged.
     */
    private long loadingStartTime = 0;

    /**
     * Length in ms of the last timed loading. It keeps its value until a new span ends; while it
     * is 0, loading2backtime is sent as -1.
     */
    private long loadingDuration = 0;

    private Context context;

    /**
     * Supplies the track id, sequence values, user id, CDN tags and the context for every record.
     */
    private PlayerTrackSession session;

    /**
     * Last parsed native error message. When it is non-null, its IP, URL, via, connList, KTime and
     * CDNTime go into the next error record; otherwise fallbacks are used.
     */
    public PlayerErrorMsg errorMsg;

    public PlayerLoadingMsg loadingMsg;

    public PlayerLoadingEndMsg loadingEndMsg;

    /** Set once a media or a player error has been reported, so each path reports once. */
    public boolean mediaErrorReported;

    public boolean playerErrorReported;

    /**
     * The context is taken from the session once, for the network check in reportError.
     */
    public PlaybackErrorTracker(PlayerTrackSession session) {
        context = session.getContext();
        this.session = session;
    }

    /**
     * String.valueOf turns a null argument into the text "null", so the parser always receives a
     * non-null string.
     */
    public void setErrorMsg(Object msgStr) {
        errorMsg = PlayerErrorMsg.creat(String.valueOf(msgStr));
    }

    public void setLoadingMsg(Object msgStr) {
        loadingMsg = PlayerLoadingMsg.creat(String.valueOf(msgStr));
    }

    public void setLoadingEndMsg(Object msgStr) {
        loadingEndMsg = PlayerLoadingEndMsg.creat(String.valueOf(msgStr));
    }


    /**
     * Folds a category and sub code into one report code, or 0 when the pair has no mapping.
     * Categories 101 to 106 become 20101 to 20106 whatever the sub code. For category 200, sub
     * codes -6001 to -6004 and -5001 are negated and offset (-6002 gives 26002, -5001 gives
     * 25001), 40001 and 40002 pass through, and anything else gives 0. Any other category comes
     * back unchanged, so 300 gives 300 and 0 gives 0.
     */
    public static int mapErrorCode(int category, int subCode) {
        int code = category;
        if (code == 102 || code == 101 || code == 103 || code == 104 || code == 105 || code == 106) {
            code += 20000;
        } else if (code == 200) {
            if ((subCode <= -6001 && subCode >= -6004) || subCode == -5001) {
                code = 20000 + (-1) * subCode;
            } else if (subCode == 40001 || subCode == 40002) {
                code = subCode;
            } else {
                code = 0;
            }
        }
        return code;
    }

    /**
     * Codes 20400 to 20499 share the label of 20400, and 20500 to 20599 share that of 20500; every
     * other code is looked up as it is. For example, 20404 is labelled as 20400.
     */
    public static String getErrorMessage(int error) {
        return (error >= 20400 && error < 20500) ?
                MappingTableUtil.getQualityLabel(20400)
                : (error >= 20500 && error < 20600) ? MappingTableUtil.getQualityLabel(20500) : MappingTableUtil.getQualityLabel(error);
    }

    /**
     * Bounds are inclusive; three families repeat the same pattern at 31xxx, 32xxx and 33xxx.
     */
    private boolean isSourceError(int error) {
        return error >= 30010 && error <= 30017
                || error == 32910
                || error >= 32912 && error <= 32917
                || error == 33910
                || error >= 33912 && error <= 33917
                || error == 31910
                || error >= 31912 && error <= 31917;
    }

    private boolean isStreamError(int error) {
        return error == 15400 || error == 15401;
    }

    private static boolean isDecoderError(int error) {
        return error >= 30020 && error <= 30023
                || error == 32920
                || error == 32922
                || error == 32923
                || error == 33920
                || error == 33922
                || error == 33923
                || error == 31920
                || error == 31922
                || error == 31923;
    }

    /**
     * Decides the success flag of a record. The whole band from 10000 to 29999 counts as a
     * failure, so the listed 12000, 13000 and 15400 codes also match through it. From 30000
     * upward, only the listed codes and sets count, plus -997, -998 and -999. Code 0 is not a
     * failure.
     */
    public boolean isFailureCode(int error) {
        return error == 12000
                || error == 12010
                || error == 13000 || error == 13001
                || isDecoderError(error)
                || isStreamError(error)
                || error == 30000
                || error >= 10000 && error < 20000
                || error == 40001
                || error == 40002
                || error >= 20000 && error < 30000
                || isSourceError(error)
                || error >= 31400 && error < 31420
                || error >= 33000 && error < 33600
                || isUpsError(error)
                || error == -997 || error == -998 || error == -999;
    }

    /**
     * Inclusive 31000 to 31612. This range also covers 31400 to 31419 and the 319xx codes tested
     * elsewhere.
     */
    private boolean isUpsError(int error) {
        return error >= 31000 && error <= 31612;
    }

    /**
     * Builds and sends one error record for the given code. playInfo may be null: every field read
     * from it then falls back to an empty string or a default. params is dereferenced without a
     * check. isVod reaches only the reporter call, while mediaType is set to VOD here.
     */
    public void reportError(boolean isVod, int error, PlayerParams params, VideoPlayInfo playInfo) {
        MotuVideoPlayErrInfo motuVideoPlayErrInfo = new MotuVideoPlayErrInfo();
        // Default play way. When playInfo exists it is replaced with "local" if custom DRM is
        // unset, and otherwise with the network type.
        motuVideoPlayErrInfo.playWay = "net";
        if (playInfo != null) {
            motuVideoPlayErrInfo.videoFormat = StatisticsUtil.getVideoFormat(playInfo.getCurrentFormat(), playInfo.getDolbyStreamType());
            motuVideoPlayErrInfo.playWay = playInfo.isCustomDrmUnset() ? "local" : playInfo.getNetworkType();
        }

        motuVideoPlayErrInfo.mediaType = MotuMediaType.VOD;

        // Success is the negation of isFailureCode. For example, code 0 or 30030 is reported as a
        // success.
        motuVideoPlayErrInfo.isSuccess = !isFailureCode(error);

        motuVideoPlayErrInfo.errorMsg = getErrorMessage(error);
        // Code 0 is sent as an empty string rather than "0"; videoErrorCode below still carries
        // "0".
        motuVideoPlayErrInfo.errorCode = error == 0 ? "" : String.valueOf(error);

        String ip = "";
        // errorMsg.IP holds the address as integer text. A parse failure is caught and printed,
        // and ip stays empty.
        try {
            ip = errorMsg != null ? PlayerUtil.intToIp(Integer.parseInt(errorMsg.IP)) : "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        String clarity = playInfo != null ? playInfo.getClarity() : "";
        // With an error message, this field carries the server IP. Without one, it carries the
        // clarity from playInfo, or an empty string.
        motuVideoPlayErrInfo.cdnIP = errorMsg != null ? ip : clarity;


        MotuVideoPlayErrStatisticsInfo motuVideoPlayErrStatisticsInfo = new MotuVideoPlayErrStatisticsInfo();

        motuVideoPlayErrInfo.extInfoData = new HashMap<>();

        motuVideoPlayErrInfo.extInfoData.put("codeVersion", "1.0");
        motuVideoPlayErrInfo.extInfoData.put("vvId", session.getTrackId());

        // Each record asks the session for its next sequence value, so repeated reports get
        // distinct indexes.
        motuVideoPlayErrInfo.extInfoData.put("VPMIndex", String.valueOf(session.nextSequence()));
        motuVideoPlayErrInfo.extInfoData.put("videoType", playInfo != null ? playInfo.getVideoCtype() : "");
        motuVideoPlayErrInfo.extInfoData.put("multiCDN", playInfo != null ? String.valueOf(playInfo.getValidCdnIndex()) : "");
        motuVideoPlayErrInfo.extInfoData.put("shiftCDN", session.getShiftCdn(params));
        motuVideoPlayErrInfo.extInfoData.put("vid", playInfo != null ? playInfo.getVideoEncodeId() : "");
        motuVideoPlayErrInfo.extInfoData.put("showId", playInfo != null ? playInfo.getShowEncodeId() : "");
        motuVideoPlayErrInfo.extInfoData.put("psid", playInfo != null ? playInfo.getPsid() : "");
        motuVideoPlayErrInfo.extInfoData.put("quitType", params.getExtras().getString("quitType", ""));
        motuVideoPlayErrInfo.extInfoData.put("userId", session.getUserId());


        // Wrapped so that an exception from the session or the reporter drops only the rest of
        // this group; the record is still sent.
        try {
            motuVideoPlayErrInfo.extInfoData.put("isCDN", session.getCdnType(params));
            motuVideoPlayErrInfo.extInfoData.put("URL", errorMsg != null ? errorMsg.URL : session.trackReporter.getPlayUrl(playInfo));
            motuVideoPlayErrInfo.extInfoData.put("IP", motuVideoPlayErrInfo.cdnIP);
            motuVideoPlayErrInfo.extInfoData.put("via", errorMsg != null ? errorMsg.via : "");
            motuVideoPlayErrInfo.extInfoData.put("connList", errorMsg != null ? errorMsg.connList : "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Default "0", overwritten with the play mode when playInfo exists.
        motuVideoPlayErrInfo.extInfoData.put("isRtmpe", "0");
        if (playInfo != null) {
            motuVideoPlayErrInfo.extInfoData.put("isRtmpe", String.valueOf(playInfo.getPlayMode()));
        }
        motuVideoPlayErrInfo.extInfoData.put("decodingType", StatisticsUtil.getDecodingType(playInfo));

        // The client IP comes from the UPS data only when every link of the chain is non-null;
        // otherwise it stays empty.
        try {
            motuVideoPlayErrInfo.extInfoData.put("clientIP", "");
            if (playInfo != null
                    && playInfo.getVideoInfo() != null
                    && playInfo.getVideoInfo().getUps() != null
                    && playInfo.getVideoInfo().getUps().ups_client_netip != null) {
                motuVideoPlayErrInfo.extInfoData.put("clientIP", playInfo.getVideoInfo().getUps().ups_client_netip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (PlayerUtil.isNetworkAvailable(context)) {
            motuVideoPlayErrInfo.extInfoData.put("brokenLink", "0");
        } else {
            motuVideoPlayErrInfo.extInfoData.put("brokenLink", "1");//0有网,1没网
        }
        motuVideoPlayErrInfo.extInfoData.put("vvSource", params.getExtras().getString("vvSource"));
        motuVideoPlayErrInfo.extInfoData.put("videoCode", params.getExtras().getString("videoCodec"));

        motuVideoPlayErrInfo.extInfoData.put("videoErrorCode", String.valueOf(error));

        // Replay-or-reserve plays carry a fixed label; other plays carry an empty string.
        motuVideoPlayErrInfo.extInfoData.put("sourceIdentity", params.replayOrReserve ? "\u56de\u770b\u6216\u9884\u7ea6" : "");

        motuVideoPlayErrStatisticsInfo.extStatisticsData = new HashMap<>();
        // loadingDuration passes through text to the shared number parser. For example, 850 ms
        // gives 850.0, and 0 (nothing timed) gives -1.
        motuVideoPlayErrStatisticsInfo.extStatisticsData.put("loading2backtime", (loadingDuration > 0) ? parseTime("" + loadingDuration) : -1);  //loading缓冲到播放出错时间
        // Without an error message, the native timings are sent as 0, not as -1.
        motuVideoPlayErrStatisticsInfo.extStatisticsData.put("KTime", errorMsg != null ? parseTime(errorMsg.KTime) : 0);
        motuVideoPlayErrStatisticsInfo.extStatisticsData.put("CDNTime", errorMsg != null ? parseTime(errorMsg.CDNTime) : 0);
        motuVideoPlayErrStatisticsInfo.extStatisticsData.put("speedX", session.duration);


        // The record is sent twice: to the monitor reporter with the on-demand flag, then as a
        // generic track built from both maps.
        StatisticsReporter.reportError(motuVideoPlayErrInfo, motuVideoPlayErrStatisticsInfo, isVod);

        StatisticsUtil.reportTrack("NewErrorTrack", "error", motuVideoPlayErrInfo.toMap(), motuVideoPlayErrStatisticsInfo.toMap());
    }

    private double parseTime(String str) {
        return StatisticsUtil.parseNumber(str);
    }

    /**
     * Does nothing when reportCode is empty. The checks run in order: 29200 first, then a nonzero
     * mapped category code, then any error.code of 10000 or more. Otherwise reportCode must be an
     * integer, or Integer.valueOf throws.
     */
    public void onError(Context context, String reportCode, PlayerParams params, VideoPlayInfo playInfo, ErrorDetail error) {
        if (!TextUtils.isEmpty(reportCode)) {
            // A missing params object counts as on-demand playback.
            boolean isVod = params == null || !params.isLive();
            if (error != null && error.code == 29200) {
                reportErrorCode(isVod, 29200, params, playInfo);
            } else if (error != null && error.errorInfo != null && mapErrorCode(error.errorInfo.getCategory(), error.errorInfo.getSubCode()) != 0) {
                reportErrorCode(isVod, mapErrorCode(error.errorInfo.getCategory(), error.errorInfo.getSubCode()), params, playInfo);
            } else if (error != null && error.code >= 10000) {
                reportErrorCode(isVod, error.code, params, playInfo);
            } else if (!TextUtils.isEmpty(reportCode) && (reportCode.equals("-997") || reportCode.equals("-998") || reportCode.equals("-995"))) {
                reportErrorCode(isVod, Integer.valueOf(reportCode), params, playInfo);
            } else {
                reportErrorCode(isVod, Integer.valueOf(reportCode), params, playInfo);
            }
        }
    }

    /**
     * Overridable step between code selection and record building; here it goes straight to
     * reportError.
     */
    protected void reportErrorCode(boolean isVod, int errorCode, PlayerParams params, VideoPlayInfo playInfo) {
        reportError(isVod, errorCode, params, playInfo);
    }

    public void markLoadingStart() {
        // Monotonic milliseconds, so wall-clock changes do not distort the measured span.
        loadingStartTime = System.nanoTime() / 1000000;
    }

    public void resetLoading() {
        // Clearing the start makes a later markLoadingEnd keep the previous duration.
        loadingStartTime = 0;
    }

    /**
     * Only a started span is measured, and the start is not cleared. A second call therefore
     * measures again from the same start: a start at 1000 ms and calls at 1400 and 1900 give 400,
     * then 900.
     */
    public void markLoadingEnd() {
        if (loadingStartTime > 0) {
            long now = System.nanoTime() / 1000000;
            loadingDuration = now - loadingStartTime;
        }
    }

    /** The first frame shows: the loading since the request is over. */
    public void markPlayValid(VideoPlayInfo playInfo) {
        markLoadingEnd();
    }
}
