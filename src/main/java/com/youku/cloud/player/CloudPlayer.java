/*
 * Wires a PlayerService, created by VideoSurfaceContainer, into a PlayerContext whose event bus
 * carries everything else. Notifier turns each play event into a kubus notification under one
 * prefix. The subscribed methods handle back-button, screen-mode and video-info events. Activity
 * lifecycle calls become bus events, or a pause and later resume. The constructor sets the player,
 * services, subtitles, view, aspect and orientation controls on the context before loading
 * plugins. The host activity must forward onResume, onPause, onDestroy, onConfigurationChanged and
 * onBackPressed.
 */
package com.youku.cloud.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.youku.cloud.player.plugin.PluginFactory;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.api.IPluginCreator;
import com.youku.player2.data.YoukuVideoInfo;
import com.youku.player2.plugin.Player2PluginFactory;
import com.youku.player2.plugin.baseplayer.aspect.AspectController;
import com.youku.player2.plugin.baseplayer.subtitle.SubtitlePresenter;
import com.youku.player2.plugin.changequality.VideoQualityManager;
import com.youku.player2.plugin.orientation.ScreenOrientationControlImp;
import com.youku.player2.view.VideoSurfaceContainer;
import com.youku.playerservice.PlayEventListener;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.PlayerService;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.error.PlayError;
import com.youku.playerservice.statistics.PlayStatsTracker;
import com.youku.playerservice.statistics.PlayerTrack;
import com.youku.playerservice.util.listener.PlayListener;
import com.youku.uplayer.AssSubtitle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud player in an activity: a PlayerService with its render view, its subtitles and the
 * aspect control of that view, the plugins of assets/player_plugins.json on layers over it, and
 * the orientation control for full screen. The player's events go to the plugins as kubus
 * notifications; back and screen mode go to the PlayerListeners.
 */
public class CloudPlayer {

    /**
     * Prefix of every notification Notifier posts and of the screen-mode subscription below;
     * changing it affects both sides.
     */
    private static final String NOTIFY = "kubus://player/notification/";
    private final Activity activity;
    private final PlayerContext playerContext;
    private final VideoSurfaceContainer playerView;
    private final PlayerService player;
    private final SubtitlePresenter subtitles;
    private final PlayerTrack track;
    private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();
    /**
     * Set only when onPause paused a playing video, so onResume restarts just that playback and
     * not one the user paused.
     */
    private boolean pausedInBackground;

    public CloudPlayer(Activity activity) {
        this.activity = activity;
        playerContext = new PlayerContext(activity);
        playerView = new VideoSurfaceContainer(activity);
        PlayerConfig config = new PlayerConfig();
        config.setListener(new PlayListener<String>() {
            @Override
            public String get(String key) {
                // no Youku account: no cookie or tokens
                return null;
            }
        });
        // createPlayer's result is cast, so it must be a PlayerService.
        player = (PlayerService) playerView.createPlayer(config, activity);
        player.setHostPlayer(this);
        player.addPlayEventListener(new Notifier());
        // the playback's statistics, with the milestones of each request
        player.setPlayStatsListener(new PlayStatsTracker());
        track = new PlayerTrack(activity, player);
        playerContext.setPlayer(player);
        playerContext.putService("video_quality_manager", new VideoQualityManager(player));
        subtitles = new SubtitlePresenter(activity, playerContext);
        subtitles.attach(playerView);
        playerContext.setPlayerView(playerView);
        // The reference is not kept here.
        new AspectController(playerContext, playerView.getVideoView());
        // Registers the @Subscribe methods below with the bus; without it, the back, screen-mode
        // and video-info events reach no handler here.
        playerContext.getEventBus().register(this);
        new ScreenOrientationControlImp(playerContext);
        // try-with-resources closes the asset stream after loadPlugins reads it; a missing or
        // unreadable asset aborts construction with IllegalStateException.
        try (InputStream plugins = activity.getAssets().open("player_plugins.json")) {
            // Copied into a new map so the player2 types can be added; when both factories name
            // the same type, Player2PluginFactory's creator wins because putAll overwrites.
            Map<String, IPluginCreator> types = new HashMap<String, IPluginCreator>(PluginFactory.getPluginTypes());
            types.putAll(Player2PluginFactory.getPluginTypes());
            playerContext.loadPlugins(plugins, types);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Context getContext() {
        return activity;
    }

    /** Moves the player into the container, keeping the size the screen mode gave it. */
    public void setDisplayContainer(ViewGroup container) {
        // Read before removal so the size from the old parent carries over; with none, the view
        // fills the container.
        ViewGroup.LayoutParams lp = playerView.getLayoutParams();
        // A view can have only one parent, so it is detached first; addView would throw otherwise.
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        container.addView(playerView, lp != null ? lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Plays the video with the given id at the given quality (VideoQuality's numbers). */
    public void playVideo(String vid, String password, int quality) {
        PlayerParams params = new PlayerParams();
        params.vid = vid;
        // The same vid fills both the id and the encoded id.
        params.videoEncodeId = vid;
        params.streamType = quality;
        // The quality goes both into the player's config and into the request's streamType.
        player.getPlayerConfig().setVideoQuality(quality);
        player.playVideo(params);
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void onResume() {
        playerContext.getEventBus().post(new Event("kubus://activity/notification/on_activity_resume"));
        // The flag is cleared before starting, so a second onResume does nothing.
        if (pausedInBackground) {
            pausedInBackground = false;
            player.start();
        }
    }

    public void onPause() {
        // A video the user paused is not playing, so the flag stays false and the video stays
        // paused on resume.
        if (player.isPlaying()) {
            pausedInBackground = true;
            player.pause();
        }
    }

    public void onDestroy() {
        playerContext.getEventBus().post(new Event("kubus://activity/notification/on_activity_destroy"));
        // Both notifications are posted while the player still exists, before stop, release and
        // destroy.
        playerContext.getEventBus().post(new Event(NOTIFY + "on_player_destroy"));
        PlayerParams params = player.getPlayerParams();
        if (params != null) {
            // leaving the player ends its playback's record
            track.onPlayerQuit(true, params.getPlayMode(), params.getScreenMode(), params, player.getVideoInfo());
        }
        // stop drops a request still running, so nothing starts playing after the activity
        player.stop();
        player.release();
        player.destroy();
    }

    public void onConfigurationChanged(Configuration config) {
        playerContext.getConfigurationManager().onConfigurationChanged(config);
    }

    /** Back leaves full screen first; true when it was taken so. */
    public boolean onBackPressed() {
        // In any mode other than small screen, back posts a screen-mode change with data 0 and is
        // consumed; only in small screen does the activity get it.
        if (!ModeManager.isSmallScreen(playerContext)) {
            playerContext.getEventBus().post(new Event("kubus://player/request/screen_mode_change", 0));
            return true;
        }
        return false;
    }

    @Subscribe(eventType = "kubus://button/back/")
    public void onBackButton(Event event) {
        // Iterates over a copy so a listener may add listeners from its callback without a
        // ConcurrentModificationException.
        for (PlayerListener l : new ArrayList<PlayerListener>(listeners)) {
            l.onBackButtonPressed();
        }
    }

    @Subscribe(eventType = NOTIFY + "on_screen_mode_changed", threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(Event event) {
        for (PlayerListener l : new ArrayList<PlayerListener>(listeners)) {
            // Any nonzero mode is reported as true and 0 as false; data must be an Integer or the
            // unboxing fails.
            l.onScreenModeChanged((Integer) event.data != 0);
        }
    }

    /** The plugins' question for the player's request and video length. */
    @Subscribe(eventType = "kubus://player/request/getyouku_video_info")
    public void onGetYoukuVideoInfo(Event event) {
        // Answers the request event itself with a new YoukuVideoInfo wrapping the player.
        playerContext.getEventBus().response(event, new YoukuVideoInfo(player));
    }

    /** Tells the plugins of the player's events. */
    private class Notifier implements PlayEventListener {

        private void tell(String name, Object data) {
            playerContext.getEventBus().post(new Event(NOTIFY + name, data));
        }

        @Override
        public void onPlayRequest(PlayerParams params) {
            tell("on_new_request", params);
        }

        @Override
        public void onGetVideoInfoSuccess(VideoPlayInfo info) {
            // The info is wrapped in a map under video_url_info rather than posted bare.
            tell("on_get_video_info_success", Collections.singletonMap("video_url_info", info));
        }

        @Override
        public void onGetVideoInfoFailed(PlayError error) {
            tell("on_get_video_info_failed", error);
        }

        @Override
        public void onStart() {
            tell("on_player_start", null);
        }

        @Override
        public void onRealVideoStart() {
            tell("on_real_video_start", null);
        }

        @Override
        public void onPause() {
            tell("on_player_pause", null);
        }

        @Override
        public void onReplay() {
            tell("on_player_replay", null);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            tell("on_player_completion", null);
        }

        @Override
        public void onCurrentPositionUpdate(int position, int duration) {
            // Only the position is sent; duration is dropped.
            tell("on_current_position_change", position);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Takes the position from the player at the time of the event, not from the
            // MediaPlayer argument.
            tell("on_seek_complete", player.getCurrentPosition());
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            tell("on_player_error", what);
            // Returns true, telling the caller the error was handled here.
            return true;
        }

        @Override
        public void onError(MediaPlayer mp, int what, int extra, int callId, Object obj) {
            // Both onError forms post the same notification carrying only what; extra, callId and
            // obj are not passed on.
            tell("on_player_error", what);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Map<String, Object> size = new HashMap<String, Object>();
            size.put("width", width);
            size.put("height", height);
            tell("on_video_size_change", size);
        }

        @Override
        public void onSubtitleUpdate(AssSubtitle subtitle) {
            // Subtitles go straight to the presenter and produce no bus notification.
            subtitles.showSubtitle(subtitle);
        }

        @Override
        public void onQualityChangeSuccess() {
            tell("on_quality_change_success", null);
        }
    }
}
