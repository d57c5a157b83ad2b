// Stands in for the plugin host's player context: the activity, event bus, player and its view,
// the layers over that view, extras, configuration listeners, and the plugins made from a plugin
// list ([{"name": ...}, ...], bottom layer first) by the creators registered for their names,
// and the services that work beside the player, by name.
package com.youku.oneplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.layermanager.ILMLayerManager;
import com.alibaba.layermanager.LMLayerManager;
import com.youku.kubus.EventBus;
import com.youku.oneplayer.api.ConfigurationChangeListener;
import com.youku.oneplayer.api.IPlugin;
import com.youku.oneplayer.api.IPluginCreator;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.playerservice.Player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerContext {

    public class PlayerInfo {
        public int getState() {
            return player == null ? 0 : player.getCurrentState();
        }
    }

    public static class ConfigurationManager {
        private final List<ConfigurationChangeListener> listeners = new ArrayList<ConfigurationChangeListener>();

        public void addConfigurationChangeListener(ConfigurationChangeListener l) {
            listeners.add(l);
        }

        public void onConfigurationChanged(Configuration config) {
            for (ConfigurationChangeListener l : listeners) {
                l.onConfigurationChanged(config);
            }
        }
    }

    private final Activity activity;
    private final EventBus eventBus = new EventBus();
    private final Bundle extras = new Bundle();
    private final ConfigurationManager configurationManager = new ConfigurationManager();
    private final PlayerInfo playerInfo = new PlayerInfo();
    private final Map<String, IPlugin> plugins = new LinkedHashMap<String, IPlugin>();
    private final Map<String, Object> services = new LinkedHashMap<String, Object>();
    private Player player;
    private ViewGroup playerView;
    private LMLayerManager layerManager;

    public PlayerContext(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() { return activity; }
    public Activity getActivity() { return activity; }
    public EventBus getEventBus() { return eventBus; }
    public Bundle getExtras() { return extras; }
    public ConfigurationManager getConfigurationManager() { return configurationManager; }
    public PlayerInfo getPlayerInfo() { return playerInfo; }
    public Player getPlayer() { return player; }
    public void setPlayer(Player player) { this.player = player; }
    public ViewGroup getPlayerView() { return playerView; }
    public ILMLayerManager<ViewGroup> getLayerManager() { return layerManager; }
    public Map<String, IPlugin> getPlugins() { return plugins; }
    public Object getService(String name) { return services.get(name); }
    public void putService(String name, Object service) { services.put(name, service); }

    /** The player's view; the plugins' layers are laid over it. */
    public void setPlayerView(ViewGroup view) {
        playerView = view;
        FrameLayout layers = new FrameLayout(activity);
        view.addView(layers, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layerManager = new LMLayerManager(layers);
    }

    /** Makes a layer and a plugin for each entry of the list whose name has a creator. */
    public void loadPlugins(InputStream pluginList, Map<String, IPluginCreator> creators) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = pluginList.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        JSONArray list = JSON.parseArray(out.toString("UTF-8"));
        for (int i = 0; i < list.size(); i++) {
            String name = list.getJSONObject(i).getString("name");
            IPluginCreator creator = creators.get(name);
            if (creator != null) {
                layerManager.addLayer(name);
                plugins.put(name, creator.create(this, new PluginConfig(name)));
            }
        }
    }
}
