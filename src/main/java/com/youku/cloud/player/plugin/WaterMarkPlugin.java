/*
 * Puts the ycloud_layout_water_mark layout on the plugin's own layer. It shows the layout at each
 * real video start and hides it at each new request. It stays up through pauses, errors and
 * completion, because only on_new_request hides it.
 */
package com.youku.cloud.player.plugin;

import android.view.View;

import com.youku.cloud.player.R;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.oneplayer.view.LazyInflatedView;

/**
 * The watermark over the playing video, on its own layer: shown from the real video start until
 * the next request.
 */
public class WaterMarkPlugin extends AbsPlugin {

    private final LazyInflatedView markView;

    public WaterMarkPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
        markView = new LazyInflatedView(playerContext.getContext(), playerContext.getLayerManager(), pluginConfig.getName(), R.layout.ycloud_layout_water_mark) {
            // The layout is shown as it is: nothing in it is bound or changed after inflation.
            @Override
            protected void onInflate(View view) {
            }
        };
        playerContext.getEventBus().register(this);
    }

    @Subscribe(eventType = "kubus://player/notification/on_real_video_start")
    public void onRealVideoStart(Event event) {
        markView.show();
    }

    @Subscribe(eventType = "kubus://player/notification/on_new_request")
    public void onNewRequest(Event event) {
        markView.hide();
    }
}
