/*
 * Holds the statistics state of one tracked playback: the request parameters, a track id, and the
 * play info, error, track, switch and quit reporters, each built around this session. PlayerTrack
 * and its listener create a session on a play request and move it through isSwitching, finishTrack
 * and resumeTrack. isFinished tells the next request whether a new session must be opened.
 */
package com.youku.playerservice.statistics;

import android.content.Context;

import com.taobao.orange.util.MD5Util;
import com.ut.device.UTDevice;
import com.youku.playerservice.Player;
import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.statistics.tracking.TrackChangeMonitor;
import com.youku.playerservice.util.DeviceIdUtil;

/**
 * 每段视频的播放统计
 *
 */
public class PlayerTrackSession {

    public String getTrackId() {
        return trackId;
    }

    /**
     * Set once in the constructor as the md5 of the current time in milliseconds, the stream
     * language and the utdid, joined with no separator.
     */
    private String trackId;

    private Context context;
    private final Player player;
    private PlayerParams request;
    public final TrackPlayInfo playInfo;
    public final PlaybackErrorTracker errorReporter;
    public final PlaybackTracker trackReporter;
    public final TrackChangeMonitor switchReporter;
    public final QuitReporter quitReporter;

    /**
     * isSwitching is set by onSwitchStart and cleared by resumeTrack and by the listener's
     * onPreparing. isFinished is set by finishTrack and cleared by resumeTrack.
     */
    public boolean isStarted;
    public boolean isFinished;
    public boolean isSwitching;
    public double duration;
    public final String videoType = "回看或预约";

    public Player getPlayer() {
        return player;
    }

    public Context getContext() {
        return context;
    }

    public PlayerParams getPlayParams() {
        return request;
    }

    public PlayerTrackSession(Context context, PlayerParams params, Player player, PlayerTrack parent) {
        this.context = context;
        this.player = player;
        this.request = params;
        // Each reporter gets this session; the track and quit reporters also get the parent
        // tracker.
        this.playInfo = new TrackPlayInfo(this);
        this.errorReporter = new PlaybackErrorTracker(this);
        this.trackReporter = new PlaybackTracker(parent, this);
        this.switchReporter = new TrackChangeMonitor(this);
        this.quitReporter = new QuitReporter(parent, this);
        long currentTime = System.currentTimeMillis();
        String streamLanguage = params.getStreamLanguage();
        String utdid = UTDevice.getUtdid(context);
        trackId = MD5Util.md5(String.valueOf(currentTime) + streamLanguage + utdid);
    }

    public void updateNetworkInfo() {
        // Writes the static DeviceIdUtil.deviceId, shared process-wide, then opens a load mark on
        // the track reporter.
        DeviceIdUtil.deviceId = DeviceIdUtil.generateDeviceId(this.context);
        trackReporter.markLoadStart();
    }

    public void onSwitchStart(VideoPlayInfo newPlayInfo) {
        trackReporter.markLoadEnd(newPlayInfo);
        isSwitching = true;
    }

    /**
     * Does nothing when info is null or the session is finished. The listed codes give "-996"
     * unless the player's current network type is "local". Failing that, the next branch gives
     * "-106": because && binds tighter than ||, the "local" check applies only to 1006, and 2004,
     * 1005, 1009, 3001 and 3002 match on any network. what 1 gives "-996". Example: 1009 is not in
     * the first list, so it yields "-106".
     */
    public void onPlayError(int what, int extra, PlayerParams request, VideoPlayInfo info) {
        if(info != null && !isFinished) {
            if ((what == 1006 ||
                    what == 1005 ||
                    what == 2004 ||
                    what == 1111 ||
                    what == 1008 ||
                    what == 1010 ||
                    what == 1023 ||
                    what == 3001 ||
                    what == 3002) && !"local".equals(player.getPlayInfo().getNetworkType())) {
                errorReporter.onError(context, "-996", request, info, new ErrorDetail(null, extra, false));
            } else if("local".equals(info.getNetworkType()) && what == 1006
                    || what == 2004
                    || what == 1005
                    || what == 1009
                    || what == 3001
                    || what == 3002) {
                errorReporter.onError(context, "-106", request, info, new ErrorDetail(null, extra, false));
            } else if(what == 1) {
                errorReporter.onError(context, "-996", request, info, new ErrorDetail(null, extra, false));
            }
        }
    }

    public void onSwitchVideo(boolean isFullscreen, PlayerParams request, VideoPlayInfo newPlayInfo) {
        // The vpm index comes from nextSequence, so the first report of a session gets 0, the next
        // 1.
        switchReporter.setAvgVideoBitrate(player.getAvgVideoBitrate())
        .setVideoFrameRate(player.getVideoFrameRate())
        .setBitrate(player.getBitrate())
        .setVpmIndex(nextSequence());
        switchReporter.reportAndReset(player.getPlayInfo(), isFullscreen, player.getPlayInfo().isPreload());
    }

    public void pauseTrack() {
        trackReporter.pause(player.getPlayInfo());
    }

    public boolean isVip() {
        // Without a user the result is false; otherwise the user's "isVip" value must be "1",
        // compared ignoring case.
        if(player.getAccountInfo().getUser() == null) {
            return false;
        }
        return "1".equalsIgnoreCase(player.getAccountInfo().getUser().get("isVip"));
    }

    public String getUserId() {
        if(player.getAccountInfo().getUser() == null) {
            return "";
        }
        return player.getAccountInfo().getUser().get("userId");
    }

    public String getShiftCdn(PlayerParams request) {
        // Defaults to "0"; the listener's onCdnSwitch sets "1".
        return request.getExtras().getString("shiftCDN", "0");
    }

    public String getCdnType(PlayerParams request) {
        return request.getExtras().getString("isCDN", "cdn");
    }

    /**
     * Starts at -1 so that the first nextSequence returns 0.
     */
    private int sequence = -1;
    public int nextSequence() {
        return ++sequence;
    }

    /**
     * Takes effect only once: later calls do nothing until resumeTrack clears isFinished. The
     * tracker is paused before the end record is written and the quit report is sent.
     */
    public void finishTrack(int reason, VideoPlayInfo newPlayInfo) {
        if(!isFinished) {
            pauseTrack();
            trackReporter.onPlayEnd(context, newPlayInfo);
            quitReporter.report();
            isFinished = true;
        }
    }

    public void resumeTrack(VideoPlayInfo newPlayInfo) {
        // Reopens only a finished session whose new play info has params. Otherwise nothing
        // changes, including isSwitching.
        if(isFinished && newPlayInfo != null && newPlayInfo.getParams() != null) {
            pauseTrack();
            trackReporter.onPlayBegin(context, 0, newPlayInfo);
            isSwitching = false;
            isFinished = false;
        }
    }
}
