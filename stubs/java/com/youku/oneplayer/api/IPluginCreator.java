// Stands in for the plugin host's plugin factory type: makes the plugin a config names.
package com.youku.oneplayer.api;

import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;

public interface IPluginCreator {
    IPlugin create(PlayerContext playerContext, PluginConfig pluginConfig);
}
