/*
 * Maps four plugin names to their plugin classes. getPluginTypes registers one shared factory
 * under each of the names, and create switches on the config's name to build the matching plugin
 * with the given context and config.
 */
package com.youku.player2.plugin;

import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.api.IPlugin;
import com.youku.oneplayer.api.IPluginCreator;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.player2.plugin.player3gTip.Play3gDataTipPlugin;
import com.youku.player2.plugin.player3gTip.Play3gTipPresenter;
import com.youku.player2.plugin.systemui.SystemUiPlugin;
import com.youku.player2.plugin.thumbnail.ThumbnailPlugin;

import java.util.HashMap;

/**
 * Creates the player2 plugins that a plugin list names, beside the cloud player's own.
 */
public class Player2PluginFactory implements IPluginCreator {

    @Override
    public IPlugin create(PlayerContext playerContext, PluginConfig config) {
        // A name outside the four cases returns null. A null name throws NullPointerException, as
        // Java does for any string switch on null.
        switch (config.getName()) {
            case "player_systemui":
                return new SystemUiPlugin(playerContext, config);
            case "player_thumbnail":
                return new ThumbnailPlugin(playerContext, config);
            case "player_3g_data_tip":
                return new Play3gDataTipPlugin(playerContext, config);
            case "player_3g_tip":
                return new Play3gTipPresenter(playerContext, config);
        }
        return null;
    }

    public static HashMap<String, IPluginCreator> getPluginTypes() {
        Player2PluginFactory factory = new Player2PluginFactory();
        HashMap<String, IPluginCreator> result = new HashMap<>();
        // These names must match the cases in create exactly, or a registered name produces null.
        for (String name : new String[]{"player_systemui", "player_thumbnail", "player_3g_data_tip", "player_3g_tip"}) {
            // One factory instance serves all four names, since create keeps no state between
            // calls.
            result.put(name, factory);
        }
        return result;
    }
}
