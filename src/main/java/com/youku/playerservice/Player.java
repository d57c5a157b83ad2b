package com.youku.playerservice;

import android.view.SurfaceView;
import android.view.TextureView;

import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.error.PlayerError;
import com.youku.playerservice.statistics.PlayStatsListener;

import java.util.List;

/**
 * One player as plugins and hosts drive it.
 */
public interface Player extends NativePlayer {

    void playVideo(PlayerParams playerParams);

    void start();

    void pause();

    void stop();

    void release();

    void replay();

    void destroy();

    void seekTo(int position);

    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    boolean isSeeking();

    int getCurrentState();

    int getLastStopState();

    VideoPlayInfo getVideoInfo();

    PlayerParams getPlayerParams();

    PlayerConfig getPlayerConfig();

    /** The same info under the name the plugins use. */
    default VideoPlayInfo getVideoPlayInfo() {
        return getVideoInfo();
    }

    default PlayerParams getPlayParams() {
        return getPlayerParams();
    }

    /** The object that hosts this player, e.g. the SDK's player facade. */
    Object getHostPlayer();

    void changeVideoSize(int width, int height);

    /** How the renderer crops the picture: 0 none, 1 top and bottom, 2 left and right, at the offsets. */
    void setVideoCutMode(int cutMode, float xOffset, float yOffset);

    void changeVideoQuality(int streamType, boolean locationHLS);

    void setMuteMode(int modeType);

    void setPanoramaRotation(int type, float pitch, float yaw);

    void setPlaySpeed(double speed);

    double getPlaySpeed();

    double getAvgVideoBitrate();

    double getVideoFrameRate();

    int getVideoWidth();

    int getVideoHeight();

    void addPlayEventListener(PlayEventListener listener);

    void addPlayEventListenerOnFirst(PlayEventListener listener);

    void addPlayerInfoListener(PlayerInfoListener listener);

    void addOnPreparedTask(Interceptor<Void> task);

    void addStartTask(Interceptor<Void> task);

    void setSurfaceView(SurfaceView surfaceView);

    void setTextureView(TextureView textureView);

    PlayStatsListener getPlayStatsListener();

    void setPlayStatsListener(PlayStatsListener listener);

    void setPlaylistBuilder(PlaylistBuilder builder);

    PlaylistBuilder getPlaylistBuilder();

    // What the play statistics (PlayerTrack) ask of a player.

    /** Playback events and info both go to the one listener. */
    default void addListener(PlayerListener listener) {
        addPlayEventListener(listener);
    }

    default void addStatsListener(PlayerListener listener) {
        addPlayerInfoListener(listener);
    }

    @Override
    default PlayStatsListener getStatsListener() {
        return getPlayStatsListener();
    }

    /** The info of the stream that plays: the video's, which holds its current bit stream. */
    default VideoPlayInfo getStreamInfo() {
        return getPlayInfo();
    }

    /** The page the host plays for, as its config names it. */
    default String getSite() {
        return getPlayerConfig().getReferer();
    }

    /** The host's config answers for the signed-in user. */
    default PlayerConfig getAccountInfo() {
        return getPlayerConfig();
    }

    /** The ads this player plays itself; none here, ads are its plugins'. */
    default List<VideoPlayInfo> getAdvInfoModels() {
        return null;
    }

    PlayerError getPlayerError();

    int getCurrrentPlayIndex();

    double getBitrate();
}
