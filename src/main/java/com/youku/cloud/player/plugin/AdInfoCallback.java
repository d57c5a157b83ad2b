package com.youku.cloud.player.plugin;

import com.youku.cloud.module.AdInfo;

/**
 * Hands an ad server answer to the pause ad plugin.
 */
public class AdInfoCallback {
    private final AdPlugin plugin;

    AdInfoCallback(AdPlugin plugin) {
        this.plugin = plugin;
    }

    public void onAdInfo(AdInfo info) {
        plugin.onAdInfoReceived(info);
    }
}
