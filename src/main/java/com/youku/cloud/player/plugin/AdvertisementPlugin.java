package com.youku.cloud.player.plugin;

import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;

/**
 * The pre-roll ad before the video, on its own layer.
 */
public class AdvertisementPlugin extends AbsPlugin {

    public AdvertisementPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
    }
}
