/*
 * Turns player callbacks into statistics calls on the tracker's current PlayerTrackSession. Most
 * callbacks read the player state they need, wrap the work in a runnable and hand it to
 * owner.postToWorker, so session and flag changes happen in arrival order on the worker thread.
 * onCdnSwitch, onCpuUsage and onLoadingMidADStart instead run directly on the caller's thread.
 * onPlayRequest opens a session; later callbacks feed its track, error, switch and quit reporters
 * and the heartbeat. onNewRequest and onReplay close or resume the old track through
 * owner.onPlayerQuit, and onRelease sends the quit report and stops the worker. Each error
 * callback except onTimeOut checks a per-session flag, so that kind of error is reported at most
 * once per session.
 */
package com.youku.playerservice.statistics;

import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.youku.do_.util.Logger;
import com.youku.playerservice.PlayerListener;
import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.error.PlayerError;

class PlayerTrackListener extends PlayerListener {

    /**
     * Supplies the session, the isPlaying and isPaused flags, the heartbeat and the worker thread
     * that every callback here uses.
     */
    final PlayerTrack owner;

    PlayerTrackListener(PlayerTrack owner) {
        this.owner = owner;
    }

    /**
     * A request opens the session the playback's records carry, unless one is still open (a
     * retry of the same request). A new session starts counting from its first real start.
     */
    @Override
    public void onPlayRequest(final PlayerParams params) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                if (owner.session == null || owner.session.isFinished) {
                    owner.session = new PlayerTrackSession(owner.context, params, owner.player, owner);
                    owner.isPlaying = false;
                    owner.isPaused = false;
                }
            }
        });
    }

    @Override
    public void onRealVideoStart() {
        // Captured on the callback thread, so the runnable works with the play info as it was when
        // the real start was signalled.
        final VideoPlayInfo info = owner.player.getPlayInfo();
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                owner.session.trackReporter.setSite(owner.player.getSite());
                // The first real start since onPlayRequest reset isPlaying begins the play and VV
                // records and marks the playback valid. A later start is either a resume from
                // pause (play record, START heartbeat) or the end of a seek or stall (seek end,
                // LOADED heartbeat). Both later cases clear isPaused.
                if (!owner.isPlaying) {
                    owner.isPlaying = true;
                    owner.session.trackReporter.onPlayStart(info);
                    owner.session.trackReporter.onVVBegin(info);
                    owner.session.errorReporter.markPlayValid(info);
                } else {
                    if (owner.isPaused) {
                        owner.session.trackReporter.play(info);
                        owner.notifyHeartbeat(HeartbeatTracker.START);
                    } else {
                        owner.session.trackReporter.onSeekEnd(info);
                        owner.notifyHeartbeat(HeartbeatTracker.LOADED);
                    }
                    owner.isPaused = false;
                }
            }
        });
    }

    @Override
    public void onPlayStart() {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                owner.session.trackReporter.onPlayerSDKInited();
            }
        });
    }

    @Override
    public void onPreparing() {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Clearing isSwitching here makes a later onPlayerQuit treat the session as not
                // switching until onSwitchStart sets the flag again.
                owner.session.updateNetworkInfo();
                owner.session.isSwitching = false;
            }
        });
    }

    @Override
    public void onBufferingStart() {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                owner.session.trackReporter.onLoadBegin();
            }
        });
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra, int external_code, Object attach) {
        // Both values are read at callback time and used later by the runnable on the worker.
        final VideoPlayInfo info = owner.player.getPlayInfo();
        final PlayerParams request = owner.player.getPlayerParams();

        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // mediaErrorReported is shared with onInfo and onErrorInfo: once any of them
                // reports, the others skip. A retryable error neither reports nor sets the flag,
                // so a later non-retryable error is still reported.
                if (!owner.session.errorReporter.mediaErrorReported) {

                    if (!owner.isRetryableError(what, extra)) {
                        // Uses the mapped code of the player's current error, or "" when getError
                        // yields null for it.
                        String errorCode = getErrorCode("", owner.player.getPlayerError());
                        String errorFrom = request.getExtras().getString("ad_result_from_playrequest");
                        // When the request extra "ad_result_from_playrequest" is "1" the report is
                        // skipped. The flag is still set below, so no later media error of this
                        // session gets reported either.
                        if (TextUtils.isEmpty(errorFrom) || !TextUtils.equals("1", errorFrom)) {
                            Logger.logDebug("NewPlayerTrack", "onError,errorCode = " + errorCode + ",what = " + what + ",extra = " + extra);
                            owner.session.errorReporter.onError(owner.getActivity(), errorCode, request, info,
                                    new ErrorDetail(errorCode, null, 0, what, extra, true, false));
                        }
                        owner.session.errorReporter.mediaErrorReported = true;
                    }
                }
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        final VideoPlayInfo info = owner.player.getPlayInfo();
        final PlayerParams request = owner.player.getPlayerParams();

        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // playerErrorReported is separate from mediaErrorReported, so this callback can
                // report once even after a media error was reported.
                if (!owner.session.errorReporter.playerErrorReported) {

                    if (!owner.isRetryableError(what, extra)) {
                        // A mapped player error code takes precedence. Otherwise the fallback is
                        // the SDK pre-init code for the three listed preparing and timeout values,
                        // and the general SDK code for any other what.
                        String eventCode = getErrorCode(what == IMediaPlayer.AYSY_PREPARING ||
                                what == IMediaPlayer.AYSY_TIMEOUT_JUHE ||
                                what == IMediaPlayer.AYSY_TIMEOUT_STORE ?
                                PlaybackReport.RPT_CODE_ERR_SDK_PRE_INIT : PlaybackReport.RPT_CODE_ERR_SDK, owner.player.getPlayerError());
                        Logger.logDebug("NewPlayerTrack", "onError,eventCode = " + eventCode + ",what = " + what + ",extra = " + extra);
                        owner.session.errorReporter.onError(owner.getActivity(), eventCode, request, info,
                                new ErrorDetail(null, what, extra, true));
                        owner.session.errorReporter.playerErrorReported = true;
                    }
                }
            }
        });
        // Returns false in every case; the report itself is made later on the worker.
        return false;
    }

    @Override
    public void onRelease() {
        // Position and duration are read before posting, and the worker thread is stopped just
        // below.
        final VideoPlayInfo vpi = owner.player.getPlayInfo();
        final PlayerParams request = owner.player.getPlayerParams();
        final int position = owner.player.getCurrentPosition();
        final int duration = owner.player.getDuration();
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                owner.session.trackReporter.onSeekEnd(vpi);
                owner.session.quitReporter.updateInfo(duration, position);
                // The quit report is sent only when the player config enables it. The seek end and
                // the duration and position update happen either way.
                if (owner.player.getPlayerConfig().sPlayerQuitRptEnable) {
                    owner.session.quitReporter.report();
                }
            }
        });
        // quitSafely (API 18 and up) lets messages already due, including the runnable posted
        // above, run before the looper stops. Plain quit drops every pending message. After either
        // call, nothing passed to postToWorker runs. Exceptions here are only printed.
        try {
            if (Build.VERSION.SDK_INT >= 18) {
                owner.workerThread.quitSafely();
            } else {
                owner.workerThread.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStreamChanged(final VideoPlayInfo newPlayInfo) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Marks the session as switching, then adds the failed-times count of the player's
                // current video stream to the new stream's count.
                if (owner.session != null) {
                    owner.session.onSwitchStart(newPlayInfo);
                    if (newPlayInfo != null) {
                        newPlayInfo.getVideoStreamInfo().addFailedTimes(owner.player.getStreamInfo().getVideoStreamInfo().getFailedTimes());
                    }
                }
            }
        });
    }

    @Override
    public void onErrorInfo(final PlayerError error) {
        final VideoPlayInfo info = owner.player.getPlayInfo();
        final PlayerParams params = owner.player.getPlayerParams();
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Only errors of category 0 are reported, with the code shifted by 30000: code 12
                // is reported as "30012" while the detail keeps "12". This shares
                // mediaErrorReported with the other media error callbacks.
                if (!owner.session.errorReporter.mediaErrorReported && error != null) {
                    int code = error.getCode();
                    int category = error.getCategory();
                    if (category == 0) {
                        Logger.logDebug("NewPlayerTrack", "onErrorInfo,error code = " + code);
                        owner.session.errorReporter.onError(owner.getActivity(), String.valueOf(code + 30000), params, info,
                                new ErrorDetail("" + code, code, 0, error.getInfo(), false, true));
                        owner.session.errorReporter.mediaErrorReported = true;
                    }
                }
            }
        });
    }


    /**
     * Examples, with RPT_CODE_ERR_SDK as eventCode: an error with code 5 gives "20005", and code
     * 40123 gives "40123". Code 1006, code 0, a negative code or a null error all give
     * RPT_CODE_ERR_SDK itself.
     */
    final String getErrorCode(String eventCode, PlayerError error) {
        Logger.logDebug("NewPlayerTrack", "getErrorCode code=" + (eventCode != null ? eventCode : ""));
        String playerErrorCode = getError(error);
        return playerErrorCode != null ? playerErrorCode : eventCode;
    }

    private String getError(PlayerError error) {
        String errorCode = null;
        if (error != null) {
            int code = error.getCode();
            Logger.logDebug("NewPlayerTrack", "getError code=" + code);
            // Listed codes map to null, so the caller's eventCode is used. Codes 40000 to 49999
            // pass through unchanged, other positive codes are raised by 20000, and zero or
            // negative codes map to null.
            switch (code) {
                case 1010:
                case 2004:
                case 1002:
                case 1006:
                case 1007:
                case 1009:
                case 1111:
                case 3001:
                case 1023:
                case 30000:
                    break;
                default:
                    if (code >= 40000 && code < 50000) {
                        errorCode = String.valueOf(code);
                    }else if (code > 0) {
                        errorCode = String.valueOf(code + 20000);
                    }
                    break;
            }
        }
        return errorCode;
    }

    @Override
    public void onDropVideoFrames(final int count) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // The position paired with the dropped-frame count is read when the runnable runs,
                // not when the callback fired.
                owner.session.trackReporter.addFrameLoss(count, owner.player.getCurrentPosition());
            }
        });
    }


    @Override
    public void onStartLoading(Object attach) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Counts as a stall only while the player reports it is playing; otherwise the
                // call is ignored.
                if (owner.player.isPlaying()) {
                    owner.notifyHeartbeat(HeartbeatTracker.LOADING);
                    owner.session.trackReporter.onLoadBegin();
                }
            }
        });
    }

    @Override
    public void onStartLoading() {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // This no-argument overload only opens the error reporter's loading mark.
                // onEndLoading and onPlayerQuit close it.
                owner.session.errorReporter.markLoadingStart();
            }
        });
    }

    @Override
    public void onEndLoading(final Object attach) {
        final VideoPlayInfo info = owner.player.getPlayInfo();
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // The order is: close the loading mark, record the load time with attach and the
                // current position, write the load-end record, then send the LOADED heartbeat.
                owner.session.errorReporter.markLoadingEnd();
                owner.session.trackReporter.addLoadTimes(attach, owner.player.getCurrentPosition());
                owner.session.trackReporter.onLoadEnd(info);
                owner.notifyHeartbeat(HeartbeatTracker.LOADED);
            }
        });
    }

    @Override
    public void onTimeOut() {
        final VideoPlayInfo info = owner.player.getPlayInfo();
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Example: an average bitrate of 800 gives 800 * 1024 / 8 = 102400, and a total
                // time of 35 gives the detail string "102400B/35s". No flag is checked, so every
                // timeout is reported.
                long br = (long) (owner.player.getAvgVideoBitrate() * 1024 / 8);
                long totalTime = owner.session.trackReporter.getTotalTime() == 0 ? 0 : owner.session.trackReporter.getTotalTime();
                String speed = "" + br + "B/" + totalTime + "s";
                owner.session.errorReporter.onError(owner.getActivity(), PlaybackReport.RPT_CODE_ERR_SDK_LOADING, owner.player.getPlayerParams(), info,
                        new ErrorDetail(speed, 0, 0, true, true));
            }
        });
    }

    @Override
    public void onVideoRealIpUpdate(final int flowType, final int ip) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                String filedName = null;
                // Flow types without a case leave filedName null, and nothing is recorded.
                switch(flowType){
                    case IMediaPlayer.FLOW_TYPE_PLAY:
                        filedName = Analytics.IP_PLAY;
                        break;
                    case IMediaPlayer.FLOW_TYPE_P:
                        filedName = Analytics.IP_P;
                        break;
                    case IMediaPlayer.FLOW_TYPE_M:
                        filedName = Analytics.IP_M;
                        break;
                    case IMediaPlayer.FLOW_TYPE_S:
                        filedName = Analytics.IP_S;
                        break;
                    case IMediaPlayer.FLOW_TYPE_L:
                        filedName = Analytics.IP_L;
                        break;
                }
                if (filedName != null ) {
                    // dotted form of the packed address
                    String address = ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
                    owner.session.trackReporter.setExtTagValue(filedName, address);
                }
            }
        });
    }

    @Override
    public void onReceivePlayByPreload(final String p2pId) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onVideoCurrentIndexUpdate(final int index) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Stores the index on the session's play info on the worker thread.
                owner.session.playInfo.setVideoStreamIndex(index);
            }
        });
    }

    @Override
    public void onCdnSwitch() {
        // Runs on the caller's thread. It marks the player's current request extras with shiftCDN
        // "1", which PlayerTrackSession.getShiftCdn reads with a default of "0".
        owner.player.getPlayerParams().getExtras().putString("shiftCDN", "1");
        Logger.logDebug("NewPlayerTrack", "setOnCdnSwitchListener ------> onCdnSwitch");
    }

    @Override
    public void onNewRequest(final PlayerParams newRequest) {
        Logger.logDebug("NewPlayerTrack", "onNewRequest");
        // Captured before the player moves on, so the quit decision uses the old video's play mode
        // and screen mode.
        final VideoPlayInfo vpi = owner.player.getPlayInfo();
        owner.player.getCurrentPosition();
        owner.player.getDuration();
        final PlayStatsListener listener = owner.player.getStatsListener();
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                int position = owner.player.getCurrentPosition();
                int duration = owner.player.getDuration();
                // The old track is closed first: onPlayerQuit finishes or resumes the session
                // based on the old mode. Then the stats listener builds the new play info, the
                // tracker records a seek start at the old position and pauses, and the loading
                // mark opens. Finally onSwitchStart sets isSwitching, which onPreparing clears.
                owner.onPlayerQuit(false, vpi.getParams().getPlayMode(), vpi.getParams().getScreenMode(), newRequest, vpi);

                VideoPlayInfo newPlayInfo = listener.onPlayVideo(vpi, newRequest);
                owner.session.trackReporter.onSeekStart(duration, position);
                owner.session.trackReporter.pause(vpi);
                owner.session.errorReporter.markLoadingStart();
                owner.session.trackReporter.setSite(owner.player.getSite());
                owner.session.onSwitchStart(newPlayInfo);
                owner.session.updateNetworkInfo();
            }
        });
    }
    @Override
    public void onReplay() {
        Logger.logDebug("NewPlayerTrack", "onRePlay");
        final VideoPlayInfo vpi = owner.player.getPlayInfo();
        // Follows the same path as onNewRequest, but the new request is the player's current
        // params, so a replay is closed and resumed like a switch.
        final PlayerParams newRequest = owner.player.getPlayerParams();
        owner.player.getCurrentPosition();
        owner.player.getDuration();
        final PlayStatsListener listener = owner.player.getStatsListener();
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                int position = owner.player.getCurrentPosition();
                int duration = owner.player.getDuration();
                owner.onPlayerQuit(false, vpi.getParams().getPlayMode(), vpi.getParams().getScreenMode(), newRequest, vpi);

                VideoPlayInfo newPlayInfo = listener.onPlayVideo(vpi, newRequest);
                owner.session.trackReporter.onSeekStart(duration, position);
                owner.session.trackReporter.pause(vpi);
                owner.session.errorReporter.markLoadingStart();
                owner.session.trackReporter.setSite(owner.player.getSite());
                owner.session.onSwitchStart(newPlayInfo);
                owner.session.updateNetworkInfo();
            }
        });
    }

    @Override
    public void onInfo(final int what, final int extra, final int external_code, final Object attach, final long durationTime) {
        final PlayerParams request = owner.player.getPlayerParams();

        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Follows the same path as the five-argument onError and shares its flag, except
                // that the play info is read on the worker rather than at callback time.
                if (!owner.session.errorReporter.mediaErrorReported) {
                    if (!owner.isRetryableError(what, extra)) {
                        VideoPlayInfo info = owner.player.getPlayInfo();
                        String errorCode = getErrorCode("", owner.player.getPlayerError());
                        String errorFrom = request.getExtras().getString("ad_result_from_playrequest");
                        if (TextUtils.isEmpty(errorFrom) || !TextUtils.equals("1", errorFrom)) {
                            Logger.logDebug("NewPlayerTrack", "onError,errorCode = " + errorCode + ",what = " + what + ",extra = " + extra);
                            owner.session.errorReporter.onError(owner.getActivity(), errorCode, request, info,
                                    new ErrorDetail(errorCode, null, 0, what, extra, true, false));
                        }
                        owner.session.errorReporter.mediaErrorReported = true;
                    }
                }
            }
        });

    }

    @Override
    public void onCurrentPositionUpdate(final int time, final int duration) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // The callback supplies time then duration, while the tracker takes duration first
                // and position second.
                owner.session.trackReporter.onCurrentPositionUpdate(duration, time);
            }
        });
    }

    @Override
    public void onPlayEnd() {
        final VideoPlayInfo vpi = owner.player.getPlayInfo();
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // The VV record is closed with the play info captured when the callback fired.
                owner.session.trackReporter.onVVEnd(vpi);
            }
        });
    }

    @Override
    public void onRealVideoCompletion() {
        final VideoPlayInfo vpi = owner.player.getPlayInfo();

        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                int position = owner.player.getCurrentPosition();
                int duration = owner.player.getDuration();
                // The seek-report mark is nine tenths of the duration in integer math: 120000
                // gives 108000.
                owner.session.trackReporter.markSeekReport(duration * 9 / 10);
                owner.session.trackReporter.onPlayEnd(duration, position, vpi);
                owner.session.trackReporter.updatePlayEndInfo(vpi);
                owner.notifyHeartbeat(HeartbeatTracker.END);
            }
        });
    }

    @Override
    public void onStopped() {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Seek end uses the position read when the runnable runs, and is followed by the
                // SEEKED heartbeat.
                owner.session.trackReporter.onSeekEnd(owner.player.getCurrentPosition());
                owner.notifyHeartbeat(HeartbeatTracker.SEEKED);
            }
        });
    }

    @Override
    public void onQualityChangeSuccess() {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                owner.session.switchReporter.onQualityChangeSuccess(owner.player.getPlayInfo());
            }
        });
    }

    @Override
    public void onQualitySmoothChangeFail() {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Records a failed smooth quality change. Its code is the mapped player error, or
                // the SDK definition code when there is none.
                String errorCode = getErrorCode(PlaybackReport.RPT_CODE_DEFINITION_ERR_SDK, owner.player.getPlayerError());
                owner.session.switchReporter.setQualityChangeResultInfo(PlaybackReport.RESULT_FAIL, errorCode, owner.player.getPlayInfo());
            }
        });
    }

    @Override
    public void onQualityChangeStart(final int currentNewQuality, final int currentOldQuality, final int networkError) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // An unchanged quality records a failure: networkError 1 uses the
                // requested-definition code, and -1 uses the SDK definition code. Any other value
                // records no failure. The smooth flag and the start record are set in every case.
                if (currentNewQuality == currentOldQuality) {
                    if (networkError == 1) {
                        String errorCode = getErrorCode(PlaybackReport.RPT_CODE_DEFINITION_ERR_REQUESTED, owner.player.getPlayerError());
                        owner.session.switchReporter.setQualityChangeResultInfo(PlaybackReport.RESULT_FAIL, errorCode, owner.player.getPlayInfo());
                    } else if (networkError == -1) {
                        String errorCode = getErrorCode(PlaybackReport.RPT_CODE_DEFINITION_ERR_SDK, owner.player.getPlayerError());
                        owner.session.switchReporter.setQualityChangeResultInfo(PlaybackReport.RESULT_FAIL, errorCode, owner.player.getPlayInfo());
                    }
                }
                owner.session.switchReporter.setSmooth(true);
                owner.session.switchReporter.onQualityChangeStart(currentNewQuality, currentOldQuality, networkError, owner.player.getPlayInfo());
              }
        });
    }

    @Override
    public boolean onStartPlayAD(final int adType) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // The AD_START heartbeat is sent for every adType. Type 0 only records the
                // image-ad occurrence and a load end, then returns.
                owner.notifyHeartbeat(HeartbeatTracker.AD_START);
                if(adType == 0) {
                    owner.session.trackReporter.onInfo(TrackReportConsts.ON_INFO_OCCURRENCE,
                            TrackReportConsts.ON_INFO_OCCURRENCE_DETAILS_AD_START_IMAGE, "", "", "", 0, 0, 0, 0);
                    owner.session.trackReporter.onLoadEnd(owner.player.getPlayInfo());
                    return;
                }
                owner.session.trackReporter.setAdType(adType);

                // When the player's duration is zero or less, the first ad model's total duration
                // is used instead. An exception there keeps the original value.
                int duration = owner.player.getDuration();
                if (duration <= 0) {
                    if (owner.player.getAdvInfoModels() != null && owner.player.getAdvInfoModels().size() > 0) {
                        try {
                            duration = (int) owner.player.getAdvInfoModels().get(0).getTotalDuration();
                        } catch (Exception e) {
                        }
                    }
                }
                owner.session.trackReporter.onLoadEnd(duration, owner.player.getCurrentPosition());
                // The single-ad flag is true only for VPM_ADTYPE_SINGLE.
                owner.session.trackReporter.onAdvertisementStart(adType == Constants.VPM_ADTYPE_SINGLE, owner.player.getCurrrentPlayIndex(), owner.player.getPlayInfo());
            }
        });
        return false;
    }

    @Override
    public boolean onEndPlayAD(final int adType) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Type 0 has no end record, just as its start skips the ad start record.
                if (adType == 0) {
                    return;
                }
                owner.session.trackReporter.onAdvertisementEnd();
            }
        });
        return false;
    }

    @Override
    public boolean onStartPlayMidAD(final int adType) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                // For a mid ad, the position update and load end are recorded before the ad start
                // record and the AD_START heartbeat. Type 0 is ignored.
                if (adType == 0) {
                    return;
                }
                owner.session.trackReporter.onCurrentPositionUpdate(owner.player.getDuration(), owner.player.getCurrentPosition());
                owner.session.trackReporter.onLoadEnd(owner.player.getDuration(), owner.player.getCurrentPosition());
                owner.session.trackReporter.onAdvertisementWithVPMStart(adType == Constants.VPM_ADTYPE_SINGLE, owner.player.getCurrrentPlayIndex(), owner.player.getPlayInfo());
                owner.notifyHeartbeat(HeartbeatTracker.AD_START);
            }
        });
        return false;
    }

    @Override
    public boolean onEndPlayMidAD(final int adType) {
        owner.postToWorker(new Runnable() {
            @Override
            public void run() {
                if (adType == 0) {
                    return;
                }
                // The ad end record is written before the AD_END heartbeat.
                owner.session.trackReporter.onAdvertisementWithVPMEnd();
                owner.notifyHeartbeat(HeartbeatTracker.AD_END);
            }
        });
        return false;
    }

    @Override
    public void onLoadingMidADStart() {
        super.onLoadingMidADStart();
    }

    @Override
    public void onCpuUsage(int usage) {
        // Runs on the caller's thread, directly on the session instead of through the worker.
        owner.session.trackReporter.onCpuUsage(usage);
    }

}
