/*
 * Runs one MediaPlayerProxy at a time through a small state machine and relays its callbacks to
 * the PlayEventListener fields the owner sets. prepareVideo builds a fresh proxy over the playlist
 * that the PlaylistBuilder generates from the video info, so the builder and the video info must
 * be set before the first prepare or start. A start made while preparing only sets
 * startWhenPrepared, and onPreparedInternal acts on it. Dropping a proxy saves its position into
 * the video info, which lets a later prepare continue from there. A main-thread handler carries
 * the loading timeout and the speed and panorama tasks.
 */
package com.youku.playerservice.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.youku.do_.util.Logger;
import com.youku.playerservice.ConnectionListenerAdapter;
import com.youku.playerservice.NetworkErrorAdapter;
import com.youku.playerservice.PlayEventListener;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.PlayerInfoListener;
import com.youku.playerservice.PlaylistBuilder;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.statistics.PlayStatsListener;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnSubtitleListener;
import com.youku.uplayer.OnUplayerPreparedListener;

import java.util.Map;

/**
 * Drives one native player over the playlist of the chosen stream. The native player is made at
 * prepare time; stop and release drop it, and a later start prepares a new one from the position
 * the video info holds.
 */
public class BaseMediaPlayer implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    public static final String TAG = "BaseMediaPlayer";
    /** A load (prepare, or buffering after a seek) that has not ended by then times out. */
    static final int LOADING_TIMEOUT = 30000;

    /**
     * IDLE holds before any prepare and after release. STOP holds after stop or completion. From
     * either one, start prepares a new native player.
     */
    enum STATE { IDLE, PREPARING, PREPARED, PLAYING, PAUSE, STOP }

    /**
     * Set to PREPARING before prepareAsync, so a start in that window only defers itself instead
     * of touching an unprepared proxy.
     */
    STATE state = STATE.IDLE;
    /** A state to take once the running seek completes; nothing sets it yet. */
    STATE pendingState;
    /** A seek to make once the running one completes; 0 means none. */
    int pendingSeekPosition;

    /**
     * These five listeners are package-private, so other classes in this package can read them;
     * the rest are reached only through this class.
     */
    PlayEventListener preparedListener;
    PlayEventListener seekCompleteListener;
    PlayEventListener loadingListener;
    OnUplayerPreparedListener uplayerPreparedListener;
    PlayEventListener timeOutListener;
    /** The native player, which also renders panoramas; null while there is none. */
    MediaPlayerProxy panoramaController;
    private PlayEventListener errorListener;
    private PlayEventListener preparingListener;
    private PlayEventListener completionListener;
    private PlayEventListener realVideoCompletionListener;
    private PlayEventListener positionListener;
    private PlayEventListener realVideoStartListener;
    private PlayEventListener qualityChangeListener;
    private PlayEventListener videoSizeListener;
    private PlayEventListener subtitleListener;
    private ConnectionListenerAdapter connectionListener;
    private PlayStatsListener statsListener;

    /**
     * Bound to the main looper, so the timeout, loading, speed and panorama tasks run on the main
     * thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so the removeCallbacks in watchLoading cancels any earlier
     * deadline and at most one is pending after each call.
     */
    private final TimeOutTask timeOutTask = new TimeOutTask(this);
    /**
     * Non-null only from prepareVideo until releaseProxy. start uses it only after the state shows
     * a prepare has run.
     */
    private MediaPlayerProxy proxy;
    private VideoPlayInfo videoInfo;
    private PlaylistBuilder playlistBuilder;
    private PlayerConfig playerConfig;
    private Map<Integer, String> playParams;
    private TextureView textureView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by start during PREPARING and restored by switchDataSource. Cleared at every
     * prepareVideo and by pause, and read once the player is prepared.
     */
    private boolean startWhenPrepared;
    /**
     * True from switchDataSource until the next onPreparedInternal, which then reports the quality
     * change as done.
     */
    private boolean switching;
    /**
     * Uptime when prepare began; for example, a start at 10,000 ms and a prepared call at 10,450
     * ms report a connect delay of 450.
     */
    private long prepareStart;
    private int muteMode = 1;
    private int playerMode;
    /**
     * Kept so that each new proxy built in prepareVideo gets the last speed set; 1 is normal
     * speed.
     */
    private double playSpeed = 1;

    public void setPlayerConfig(PlayerConfig config) { playerConfig = config; }
    public void setPlayerMode(int mode) { playerMode = mode; }
    public void setPlaylistBuilder(PlaylistBuilder builder) { playlistBuilder = builder; }
    public PlaylistBuilder getPlaylistBuilder() { return playlistBuilder; }
    public void setVideoInfo(VideoPlayInfo info) { videoInfo = info; }
    public void setPlayParams(Map<Integer, String> params) { playParams = params; }
    public void setPlayStatsListener(PlayStatsListener l) { statsListener = l; }
    public void setTextureView(TextureView view) { textureView = view; }
    public boolean isSystemPlayer() { return false; }

    public void setOnPreparedListener(PlayEventListener l) { preparedListener = l; }
    public void setOnPreparingListener(PlayEventListener l) { preparingListener = l; }
    public void setOnSeekCompleteListener(PlayEventListener l) { seekCompleteListener = l; }
    public void setOnLoadingStatusListener(PlayEventListener l) { loadingListener = l; }
    public void setOnCompletionListener(PlayEventListener l) { completionListener = l; }
    public void setOnRealVideoCompletionListener(PlayEventListener l) { realVideoCompletionListener = l; }
    public void setOnCurrentPositionUpdateListener(PlayEventListener l) { positionListener = l; }
    public void setOnRealVideoStartListener(PlayEventListener l) { realVideoStartListener = l; }
    public void setOnQualityChangeListener(PlayEventListener l) { qualityChangeListener = l; }
    public void setOnVideoSizeChangedListener(PlayEventListener l) { videoSizeListener = l; }
    public void setOnSubtitleListener(PlayEventListener l) { subtitleListener = l; }
    public void setOnConnectionListener(ConnectionListenerAdapter l) { connectionListener = l; }
    public void setOnErrorListener(PlayEventListener l) { errorListener = l; }
    public void setOnTimeoutListener(PlayEventListener l) { timeOutListener = l; }

    // Callbacks of ads, CDN lines, decoding and network speed, which this player never
    // raises: a segment it can't fetch is an error, and it decodes nothing.
    public void setOnNetworkErrorListener(NetworkErrorAdapter l) {}
    public void setOnADCountListener(PlayEventListener l) {}
    public void setOnADPlayListener(PlayEventListener l) {}
    public void setOnMidADPlayListener(PlayEventListener l) {}
    public void setOnLoadingMidADListener(PlayEventListener l) {}
    public void setOnPostADPlayListener(PlayEventListener l) {}
    public void setOnBufferingUpdateListener(PlayEventListener l) {}
    public void setOnNetworkSpeedListener(PlayEventListener l) {}
    public void setOnNetworkStateListener(PlayEventListener l) {}
    public void setOnChangeVideoQualityListener(PlayEventListener l) {}
    public void setOnNoTrackLoadingListener(PlayEventListener l) {}
    public void setOnVideoSliceListener(PlayEventListener l) {}
    public void setOnConnectDelayListener(PlayerInfoListener l) {}
    public void setOnIsInitialListener(PlayerInfoListener l) {}
    public void setOnDropVideoFramesListener(PlayerInfoListener l) {}
    public void setOnVideoRealIpUpdateListener(PlayerInfoListener l) {}
    public void setOnVideoIndexUpdateListener(PlayerInfoListener l) {}
    public void setOnPreloadListener(PlayerInfoListener l) {}
    public void setOnVideoCurrentIndexUpdateListener(PlayerInfoListener l) {}
    public void setOnCdnSwitchListener(PlayerInfoListener l) {}
    public void setOnCpuUsageListener(PlayerInfoListener l) {}
    public void setOnInfoListener(PlayerInfoListener l) {}

    /**
     * Prepares a native player over the chosen stream from the position the video info holds.
     */
    public void prepareVideo(boolean preload, boolean interactiveOrSkip, boolean live, boolean hardware, boolean panorama, int playMode) {
        // Any earlier proxy goes first, and releasing it stores its position into the video info,
        // which the new playlist then starts from.
        releaseProxy();
        // A deferred start must not carry over into a new prepare; switchDataSource sets it again
        // after this call returns.
        startWhenPrepared = false;
        state = STATE.PREPARING;
        prepareStart = SystemClock.uptimeMillis();
        proxy = new MediaPlayerProxy();
        // The same object serves both roles, so the panorama tasks always reach the player that is
        // current.
        panoramaController = proxy;
        proxy.setOnPreparedListener(new PreparedListener(this));
        proxy.setOnSeekCompleteListener(new SeekCompleteListener(this));
        proxy.setOnErrorListener(new ErrorListener(this));
        proxy.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Moving to STOP makes a later start prepare a new native player instead of
                // calling start on the finished one.
                state = STATE.STOP;
                // the video itself has played to its end, then the player completes
                realVideoCompletionListener.onRealVideoCompletion();
                completionListener.onCompletion(mp);
            }
        });
        proxy.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Rendering start marks the first shown frame. Buffering start and end bracket a
                // stall: each posts a loading task to the main thread and arms or clears the 30 s
                // deadline.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    realVideoStartListener.onRealVideoStart();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    handler.post(new StartLoadingTask(BaseMediaPlayer.this));
                    watchLoading(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    watchLoading(false);
                    handler.post(new EndLoadingTask(BaseMediaPlayer.this));
                }
                // Returning true tells the MediaPlayer that every info code was handled here.
                return true;
            }
        });
        proxy.setOnCurrentPositionUpdateListener(new com.youku.uplayer.OnCurrentPositionUpdateListener() {
            @Override
            public void onCurrentPositionUpdate(int position, int duration) {
                positionListener.onCurrentPositionUpdate(position, duration);
            }
        });
        // The playlist is generated from the video info as it is now, so changes made to the video
        // info later reach only the next prepare.
        proxy.setDataSource(playlistBuilder.generate(videoInfo));
        // The speed is applied to each new proxy, so a speed set earlier survives a re-prepare or
        // a stream switch.
        proxy.setPlaySpeed(playSpeed);
        // the host URL the video info keeps from the answer is its subtitle file's
        if (videoInfo.getCdnHostUrl() != null) {
            proxy.setSubtitle(videoInfo.getCdnHostUrl(), new OnSubtitleListener() {
                @Override
                public void onSubtitleUpdate(AssSubtitle subtitle) {
                    subtitleListener.onSubtitleUpdate(subtitle);
                }
            });
        }
        // Unlike the other listeners, this one may be left unset.
        if (preparingListener != null) {
            preparingListener.onPreparing();
        }
        // prepareAsync returns at once. The deadline armed next is cleared by onPreparedInternal,
        // handleError or releaseProxy; if none of them runs in time, timeOutTask fires.
        proxy.prepareAsync();
        watchLoading(true);
    }

    /** Starts, or ends, the wait for the running load to end. */
    private void watchLoading(boolean loading) {
        // Removing the task first means each new load gets the full 30 s rather than keeping an
        // older deadline.
        handler.removeCallbacks(timeOutTask);
        if (loading) {
            handler.postDelayed(timeOutTask, LOADING_TIMEOUT);
        }
    }

    /** An error of the native player: the load is over, and the service is told. */
    boolean handleError(MediaPlayer mp, int what, int extra) {
        watchLoading(false);
        // With no error listener the error counts as handled (true); otherwise the listener's
        // answer is passed back.
        return errorListener == null || errorListener.onError(mp, what, extra);
    }

    /**
     * False in IDLE and STOP, where no native player has been prepared since the last release,
     * stop or completion.
     */
    boolean isStateValid() {
        return state != STATE.IDLE && state != STATE.STOP;
    }

    boolean shouldNotifyUplayer() {
        return uplayerPreparedListener != null;
    }

    /**
     * Runs when the native player reports prepared. It sends the size first, then clears the
     * deadline and reports the connect delay. After that comes any deferred start, and only then
     * the quality change, so listeners hear of a switch once the new stream already plays.
     */
    void onPreparedInternal(MediaPlayerProxy mp) {
        state = STATE.PREPARED;
        // the chosen stream's size is the video's
        videoSizeListener.onVideoSizeChanged(null, getVideoWidth(), getVideoHeight());
        watchLoading(false);
        if (connectionListener != null) {
            connectionListener.onConnectDelay((int) (SystemClock.uptimeMillis() - prepareStart));
        }
        if (startWhenPrepared) {
            // The state is now PREPARED, so start skips both branches and calls the proxy's start
            // directly.
            start();
        }
        if (switching) {
            switching = false;
            qualityChangeListener.onQualityChangeSuccess();
        }
    }

    void onSeekCompleted() {
        Logger.logDebug(TAG, "seek completed at " + getCurrentPosition());
    }

    public boolean isPrepared() {
        return state == STATE.PREPARED || state == STATE.PLAYING || state == STATE.PAUSE;
    }

    /**
     * Starts or resumes. While preparing, playback starts once prepared; after stop or release a
     * new native player is prepared first.
     */
    public void start() {
        // From IDLE or STOP, prepareVideo leaves the state at PREPARING, so the next check defers
        // the start and returns; onPreparedInternal does the real start.
        if (state == STATE.IDLE || state == STATE.STOP) {
            prepareVideo(false, false, false, true, false, playerMode);
        }
        if (state == STATE.PREPARING) {
            startWhenPrepared = true;
            return;
        }
        state = STATE.PLAYING;
        proxy.start();
    }

    public void pause() {
        // Pausing has an effect only on a prepared proxy; in other states the call just cancels a
        // deferred start.
        if (proxy != null && isPrepared()) {
            state = STATE.PAUSE;
            proxy.pause();
        }
        // Cleared in every case, so a pause during preparing stops the prepared player from
        // starting on its own.
        startWhenPrepared = false;
    }

    public void seekTo(int position) {
        if (proxy != null) {
            // No state check is made; the call goes straight to the proxy whenever one exists.
            proxy.seekTo(position);
        }
    }

    /**
     * Moves to the newly chosen stream at the given position, going on as before.
     */
    public void switchDataSource(int position) {
        // Read before prepareVideo, because prepareVideo resets both the state and
        // startWhenPrepared.
        boolean playing = state == STATE.PLAYING || startWhenPrepared;
        videoInfo.setProgress(position);
        prepareVideo(false, false, false, true, false, playerMode);
        // Put back after prepareVideo cleared it, so the new stream plays only if the old one was
        // playing or about to start.
        startWhenPrepared = playing;
        switching = true;
    }

    public void stop() {
        releaseProxy();
        // STOP and IDLE both let start prepare again. They differ only in which state isStateValid
        // and the owner see.
        state = STATE.STOP;
    }

    public void release() {
        releaseProxy();
        state = STATE.IDLE;
    }

    private void releaseProxy() {
        if (proxy != null) {
            if (videoInfo != null) {
                // The position is saved before the proxy is released, because getCurrentPosition
                // falls back to this saved progress once there is no proxy.
                videoInfo.setProgress(proxy.getCurrentPosition());
            }
            proxy.release();
            proxy = null;
            panoramaController = null;
            // Clearing the deadline here keeps a released player from timing out later.
            watchLoading(false);
        }
    }

    public int getDuration() {
        return proxy == null ? 0 : proxy.getDuration();
    }

    public int getCurrentPosition() {
        if (proxy != null) {
            return proxy.getCurrentPosition();
        }
        // Without a proxy, the position is the one saved at the last release, or 0 when there is
        // no video info.
        return videoInfo == null ? 0 : videoInfo.getProgress();
    }

    public void setPlaySpeed(double speed) {
        playSpeed = speed;
        // The field is stored at once, so a prepare that runs before the posted task already uses
        // the new speed.
        handler.post(new SetPlaySpeedTask(this, speed));
    }

    public int getMuteMode() { return muteMode; }
    public void setMuteMode(int mode) { muteMode = mode; }
    /**
     * Ignored until a params map has been set.
     */
    public void setPlayerOption(int key, String value) { if (playParams != null) playParams.put(key, value); }

    private BitStream stream() {
        return videoInfo == null ? null : videoInfo.getCurrentBitStream();
    }

    public int getVideoWidth() { return stream() == null ? 0 : stream().getWidth(); }
    public int getVideoHeight() { return stream() == null ? 0 : stream().getHeight(); }

    /** The average bitrate in kbit/s, from the stream's size and length. */
    public double getAvgVideoBitrate() {
        // A zero length returns 0 instead of dividing. For example, 3,750,000 bytes over 30,000 ms
        // gives 3,750,000 × 8 / 30,000 = 1000; the 8.0 forces floating-point division.
        return stream() == null || stream().getDuration() == 0 ? 0 : stream().getSize() * 8.0 / stream().getDuration();
    }

    /** No frames are decoded, so no frame rate is known. */
    public double getVideoFrameRate() { return 0; }

    // The view sizes are the renderer's; this player draws nothing.
    public void changeVideoSize(int width, int height) {}
    public void setVideoCutMode(int cutMode, float xOffset, float yOffset) {}
    public void updateVideoSize(int width, int height) {}

    // Panorama controls go to the native player on the main thread.
    public void setPanoramaMode(int mode, int vrType) { handler.post(new SwitchPlayerModeTask(this, mode, vrType)); }
    public void setPanoramaRotation(int type, float pitch, float yaw) { handler.post(new PanGestureTask(this, type, pitch, yaw)); }
    public void pinchForZoom(int state, float ratio) { handler.post(new PinchForZoomTask(this, state, ratio)); }
    public void resetPanoramic() { handler.post(new ResetPanoramicTask(this)); }
    public void enableVoice(int enable) { handler.post(new EnableVoiceTask(this, enable)); }
    public void setBinocularMode(boolean sw) { handler.post(new SetBinocularModeTask(this, sw)); }
    public void setGyroscopeActive(boolean open) { handler.post(new SetGyroscopeActiveTask(this, open)); }
    public void setGyroscope(float x, float y, float z, float w) { handler.post(new SetGyroscopeTask(this, x, y, z, w)); }
    public void setInterfaceOrientation(int orientation) { handler.post(new SetInterfaceOrientationTask(this, orientation)); }
    public void setRotationMatrix(int length, float[] matrix) { handler.post(new SetRotationMatrixTask(this, length, matrix)); }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { surfaceHolder = holder; }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { surfaceHolder = null; }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {}
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}
    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { return true; }
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
