/*
 * Links the control bar view to the player. The public methods act on the player and post seek
 * notifications to the other plugins. Player notifications from the event bus update the bar's
 * icons, duration and progress. userSeeking is set between onSeekStart and onSeekEnd, and while it
 * is set, position ticks do not move the bar under the user's drag.
 */
package com.youku.cloud.player.plugin;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.playerservice.Player;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives the small control bar: play and pause, the seek bar with position and duration, and the
 * full screen switch. The bar shows, with the top bar, once the video's info is in.
 */
public class SmallControlPlugin extends AbsPlugin {

    private final PlayerControlView controlView;
    private boolean userSeeking;

    public SmallControlPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
        controlView = new PlayerControlView(playerContext.getContext(), playerContext.getLayerManager(), pluginConfig.getName());
        controlView.setPlugin(this);
        playerContext.getEventBus().register(this);
    }

    private Player player() {
        return mPlayerContext.getPlayer();
    }

    /**
     * Pauses when playing. State 11, the same state NoPlayingPlugin replays from, restarts the
     * video from the beginning. Any other state starts playback.
     */
    public void togglePlayback() {
        if (player().isPlaying()) {
            player().pause();
        } else if (player().getCurrentState() == 11) {
            player().replay();
        } else {
            player().start();
        }
    }

    public void toggleFullscreen() {
        // Asks for mode 0 when in full screen and 1 otherwise. The icon follows in
        // onScreenModeChanged.
        int mode = ModeManager.isFullScreen(mPlayerContext) ? 0 : 1;
        mPlayerContext.getEventBus().post(new Event("kubus://player/request/screen_mode_change", mode));
    }

    /**
     * Seeks and posts on_seek_changed in ms. It leaves userSeeking as it is.
     */
    public void seekTo(int ms) {
        player().seekTo(ms);
        postSeek("on_seek_changed", ms);
    }

    /** While the user drags, the player's ticks leave the bar alone. */
    public void onSeekStart(int seconds) {
        userSeeking = true;
        // Unlike the other seek methods, this one receives seconds, so a value of 12 goes out as
        // 12000 ms.
        postSeek("on_seek_start", seconds * 1000);
    }

    public void onSeekEnd(int ms) {
        userSeeking = false;
        // Sets the bar to the released position itself, because position ticks were skipped during
        // the drag.
        controlView.updateProgress(ms);
        postSeek("on_seek_stop", ms);
    }

    /** Tells the plugins of the drag: the position in ms and as text, from the bar, not a gesture. */
    private void postSeek(String name, int ms) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("progress", ms);
        data.put("time", PlayerControlView.formatTime(ms));
        data.put("is_gesture", false);
        mPlayerContext.getEventBus().post(new Event("kubus://player/notification/" + name, data));
    }

    @Subscribe(eventType = "kubus://player/notification/on_get_video_info_success")
    public void onGetVideoInfoSuccess(Event event) {
        // Shows the bar at position 0 with the duration known at this point. onRealVideoStart
        // reads the duration again once playback really starts.
        controlView.show();
        controlView.setDuration(player().getDuration());
        controlView.updateProgress(0);
        // Tells the other plugins that the control bar is now visible.
        mPlayerContext.getEventBus().post(new Event("kubus://player/notification/notify_control_show_change", true));
    }

    @Subscribe(eventType = "kubus://player/notification/on_real_video_start")
    public void onRealVideoStart(Event event) {
        controlView.setDuration(player().getDuration());
        controlView.setPauseIcon();
    }

    @Subscribe(eventType = {"kubus://player/notification/on_current_position_change",
            "kubus://player/notification/on_seek_complete"})
    public void onPositionChange(Event event) {
        if (!userSeeking) {
            // event.data is cast to Integer, so both events must carry the position in ms.
            controlView.updateProgress((Integer) event.data);
        }
    }

    @Subscribe(eventType = "kubus://player/notification/on_player_start")
    public void onPlayerStart(Event event) {
        controlView.setPauseIcon();
    }

    @Subscribe(eventType = {"kubus://player/notification/on_player_pause",
            "kubus://player/notification/on_player_completion"})
    public void onPlayerPause(Event event) {
        // Completion also shows the play icon, and togglePlayback then replays from state 11.
        controlView.setPlayIcon();
    }

    @Subscribe(eventType = "kubus://player/notification/on_screen_mode_changed")
    public void onScreenModeChanged(Event event) {
        // Mode 0 is the small screen, so it gets the icon for going full screen.
        if ((Integer) event.data == 0) {
            controlView.setFullScreenIcon();
        } else {
            controlView.setSmallScreenIcon();
        }
    }
}
