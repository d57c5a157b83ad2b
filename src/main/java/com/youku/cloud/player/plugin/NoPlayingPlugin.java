package com.youku.cloud.player.plugin;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.playerservice.Player;

/**
 * Covers the player while no video plays: loading while a request runs, retry when it failed or a
 * segment could not be had, replay at the end.
 */
public class NoPlayingPlugin extends AbsPlugin {

    private final NoPlayingView view;

    public NoPlayingPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
        view = new NoPlayingView(playerContext.getContext(), playerContext.getLayerManager(), pluginConfig.getName());
        view.setPlugin(this);
        playerContext.getEventBus().register(this);
    }

    @Subscribe(eventType = {"kubus://player/notification/on_new_request",
            "kubus://player/notification/on_player_replay"})
    public void onLoading(Event event) {
        view.show();
        view.showLoading();
    }

    @Subscribe(eventType = "kubus://player/notification/on_real_video_start")
    public void onRealVideoStart(Event event) {
        view.hide();
    }

    @Subscribe(eventType = {"kubus://player/notification/on_get_video_info_failed",
            "kubus://player/notification/on_player_error"})
    public void onFailed(Event event) {
        view.show();
        view.showRetry();
    }

    @Subscribe(eventType = "kubus://player/notification/on_player_completion")
    public void onCompletion(Event event) {
        view.show();
        view.showReplay();
    }

    /** Replays a finished video; anything else is asked for again. */
    public void replayOrRetry() {
        Player player = mPlayerContext.getPlayer();
        if (player.getCurrentState() == 11) {
            player.replay();
        } else {
            player.playVideo(player.getPlayerParams());
        }
    }
}
