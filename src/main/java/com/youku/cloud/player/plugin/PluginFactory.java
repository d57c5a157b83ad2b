/*
 * Maps plugin config names to player plugin classes. getPluginTypes builds one factory instance
 * and registers it under each supported name, and create then picks the class to build from the
 * config's name. The names in the map and the cases in the switch must stay in step, because a
 * registered name with no case gets null back.
 */
package com.youku.cloud.player.plugin;

import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.api.IPlugin;
import com.youku.oneplayer.api.IPluginCreator;
import com.youku.oneplayer.config.PluginConfig;

import java.util.HashMap;

public class PluginFactory implements IPluginCreator {

    /**
     * Private, so instances come only from getPluginTypes.
     */
    private PluginFactory() {
    }

    @Override
    public IPlugin create(final PlayerContext playerContext, final PluginConfig pluginConfig) {
        switch (pluginConfig.getName()){
            case "player_small_control":
                return new SmallControlPlugin(playerContext, pluginConfig);
            case "player_water_mark":
                return new WaterMarkPlugin(playerContext, pluginConfig);
            case "advertisement":
                return new AdvertisementPlugin(playerContext,pluginConfig);
            case "advertisement_pause":
                return new AdPlugin(playerContext,pluginConfig);
            case "player_top":
                return new TopBarPlugin(playerContext,pluginConfig);
            case "no_playing_plugin":
                return new NoPlayingPlugin(playerContext, pluginConfig);
        }

        // Any name not listed above yields null.
        return null;
    }

    public static HashMap<String, IPluginCreator> getPluginTypes() {

        // One instance serves every name, since create keeps no state.
        PluginFactory factory = new PluginFactory();

        HashMap<String, IPluginCreator> result = new HashMap<>();
        result.put("player_small_control", factory);
        result.put("player_water_mark", factory);
        result.put("advertisement", factory);
        result.put("advertisement_pause", factory);
        result.put("player_top",factory);
        result.put("no_playing_plugin", factory);

        return result;
    }
}
