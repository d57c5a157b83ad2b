/*
 * Collects playback statistics for one player. A single listener object is registered for both the
 * player's normal and stats callbacks, and it forwards each event as a runnable to a dedicated
 * worker thread through postToWorker. The current PlayerTrackSession, the isPlaying and isPaused
 * flags and the optional heartbeat tracker are shared between this class and that listener, and
 * the posted runnables touch them one at a time on the worker. When a playback ends or is
 * replaced, onPlayerQuit and trackVideoSwitch choose a report code and send it through the
 * session's error reporter. They then either finish the session or reopen it for the next video.
 */
package com.youku.playerservice.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.youku.do_.util.Logger;
import com.youku.do_.util.OrangeConfigProxy;
import com.youku.playerservice.Player;
import com.youku.playerservice.PlayerListener;
import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.data.VideoPlayInfo;

/**
 * 统计
 *
 */
public class PlayerTrack {
    /**
     * Application context, handed to each new session. The activity is kept separately because the
     * error reporter's onError calls below take it.
     */
    Context context;
    Player player;
    private Activity activity;

    /**
     * Null until the first play request. The listener replaces it on the worker thread when a
     * request arrives and the current one is null or already finished.
     */
    PlayerTrackSession session;
    PlayerListener listener = new PlayerTrackListener(this);
    HeartbeatTracker heartbeat;

    /**
     * The handler posts onto this thread's looper, so every runnable given to postToWorker runs on
     * this one thread in the order it was posted.
     */
    final HandlerThread workerThread = new HandlerThread("PlayerTrack-Thread");
    private final Handler handler;

    /**
     * Written only inside worker runnables. isPlaying separates the first real start of a session
     * from later ones, and isPaused chooses between resume handling and seek-end handling.
     */
    boolean isPlaying;
    boolean isPaused;

    public PlayerTrack(Activity activity, Player player) {
        // The thread must be started before getLooper is called, since getLooper returns null for
        // a thread that is not alive.
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        this.player = player;
        this.activity = activity;
        context = activity.getApplicationContext();
        this.player.addListener(listener);
        this.player.addStatsListener(listener);

        // Heartbeat is enabled only when the remote value is exactly "true", which is also the
        // default when it is unset. "TRUE" or any other value leaves heartbeat null, and then
        // notifyHeartbeat and onHeartbeatData do nothing.
        final String enable = OrangeConfigProxy.getInstance().getConfig2("player_common_config", "enable_heartbeat", "true");
        boolean enableHeartbeat = enable.equals("true");
        if (enableHeartbeat) {
            heartbeat = new HeartbeatTracker(this.player);
        }
    }

    /**
     * Example: what 1006 with extra 30500, 11012 or 14000 is retryable. What 1006 with extra 11018
     * is not, and neither is any what outside the five listed codes. Callers skip reporting when
     * this returns true.
     */
    final boolean isRetryableError(int what, int extra) {

        boolean mediaError = what == 1006 ||
                what == 1010 ||
                what == 2004 ||
                what == 1023 ||
                what == 1111;
        if (!mediaError) {
            return false;
        }
        boolean retryableError = (extra >= 30000 && extra < 40000)
                || (extra >= 11010 && extra <= 11017)
                || extra == 14000;

        return mediaError && retryableError;
    }

    /**
     * Picks the report code from the quitting video's mode and screen mode. Example: newMode 3, no
     * pending quit, isSwitching true and newScreenMode 2 gives "-994" and a resumeTrack call.
     * newMode 0 or 1 gives "-998" and finishes the session with reason 0.
     */
    public void onPlayerQuit(boolean isFullscreen, int newMode, int newScreenMode, PlayerParams newParams, VideoPlayInfo newPlayInfo) {
        if (session != null) {
            // quitType is written into the new request's extras before any branch runs, whichever
            // code is chosen later.
            newParams.getExtras().putString("quitType", isFullscreen ? "返回" : "切集");
            boolean playEnd = newMode == 0 ||
                    newMode == 1;
            // Closes any open loading mark before the quit code is reported.
            session.errorReporter.markLoadingEnd();
            if (playEnd) {
                session.errorReporter.onError(activity, "-998", newParams, newPlayInfo, null);
                session.finishTrack(0, newPlayInfo);
            } else {
                if(session.quitReporter.hasPendingQuit()) {
                    session.errorReporter.onError(activity, "-995", newParams, newPlayInfo, null);
                    session.finishTrack(1, newPlayInfo);
                } else {
                    // Reached only when no quit is pending. Without a stream switch in progress
                    // the session finishes with reason 1. During a switch the code is "-993" for
                    // screen mode 1, "-994" for mode 2, and "-991" otherwise. The session is then
                    // resumed, which has effect only on a finished session.
                    if(session.isSwitching == false) {
                        session.errorReporter.onError(activity, "-997", newParams, newPlayInfo, null);
                        session.finishTrack(1, newPlayInfo);
                    } else {
                        String rptCode = "-991";
                        if (newScreenMode == 1 || newScreenMode == 2) {
                            if (newScreenMode == 1) {
                                rptCode = "-993";
                            } else if (newScreenMode == 2) {
                                rptCode = "-994";
                            }
                        }
                        session.errorReporter.onError(activity, rptCode, newParams, newPlayInfo, null);
                        session.resumeTrack(newPlayInfo);
                    }
                }
            }

        }
    }

    final void notifyHeartbeat(int action) {
        if (heartbeat != null) {
            heartbeat.tick(action);
        }
    }

    final void onHeartbeatData(Object heartbeatData) {
        if (heartbeat != null) {
            heartbeat.onData(heartbeatData);
        }
    }

    /**
     * Makes the same decision as onPlayerQuit, with three differences: the end case is chosen by a
     * null new play info instead of the play mode, the switching case always uses "-991", and
     * quitType is written into the old session's params.
     */
    final void trackVideoSwitch(PlayerTrackSession session, VideoPlayInfo newPlayInfo) {
        Logger.logDebug("NewPlayerTrack", "trackVideoSwitch ");
        if (session != null) {
            session.getPlayParams().getExtras().putString("quitType", "切集");
            if (newPlayInfo == null) {
                session.errorReporter.onError(activity, "-998", session.getPlayParams(), null, null);
                session.finishTrack(0, newPlayInfo);
            } else {
                if(session.quitReporter.hasPendingQuit()) {
                    session.errorReporter.onError(activity, "-995", newPlayInfo.getParams(), newPlayInfo, null);
                    session.finishTrack(1, newPlayInfo);
                } else {
                    if(session.isSwitching == false) {
                        session.errorReporter.onError(activity, "-997", newPlayInfo.getParams(), newPlayInfo, null);
                        session.finishTrack(1, newPlayInfo);
                    } else {
                        session.errorReporter.onError(activity, "-991", newPlayInfo.getParams(), newPlayInfo, null);

                        session.resumeTrack(newPlayInfo);
                    }
                }
            }
        }
    }

    /**
     * Once the worker thread has quit, Handler.post returns false and the runnable is never run.
     */
    final void postToWorker(Runnable r) {
        handler.post(r);
    }

    public Activity getActivity() {
        return activity;
    }

    public Player getPlayer() {
        return player;
    }
}
