package com.youku.cloud.player.plugin;

import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;

/**
 * The watermark over the playing video, on its own layer.
 */
public class WaterMarkPlugin extends AbsPlugin {

    public WaterMarkPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
    }
}
