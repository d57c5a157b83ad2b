/*
 * A click on the control bar's full screen button asks the bar's plugin to switch between full and
 * small screen.
 */
package com.youku.cloud.player.plugin;

import android.view.View;

class PlayerFullscreenClickListener implements View.OnClickListener {
    private final PlayerControlView view;

    PlayerFullscreenClickListener(PlayerControlView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.plugin.toggleFullscreen();
    }
}
