/*
 * A click on the ad view's full screen button asks that view's player plugin to toggle the screen
 * mode.
 */
package com.youku.cloud.player.plugin;

import android.view.View;

class AdFullscreenClickListener implements View.OnClickListener {
    private final AdPreView view;

    AdFullscreenClickListener(AdPreView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.playerPlugin.toggleFullscreen();
    }
}
