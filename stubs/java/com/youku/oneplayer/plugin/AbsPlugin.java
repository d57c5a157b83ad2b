// Stands in for the plugin host's plugin base: the player context, and the layer named after the
// plugin's config.
package com.youku.oneplayer.plugin;

import android.content.Context;
import android.view.ViewGroup;

import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.api.IPlugin;
import com.youku.oneplayer.config.PluginConfig;

public abstract class AbsPlugin implements IPlugin {
    protected PlayerContext mPlayerContext;
    protected Context mContext;
    protected String mLayerId;
    protected boolean mAttachToParent;
    protected ViewGroup mLayerContainer;

    public AbsPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        mPlayerContext = playerContext;
        mContext = playerContext.getContext();
        mLayerId = pluginConfig.getName();
    }

    public PlayerContext getPlayerContext() {
        return mPlayerContext;
    }
}
