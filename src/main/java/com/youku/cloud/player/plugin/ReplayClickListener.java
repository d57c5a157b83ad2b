/*
 * Shows loading on the covering view at once. Then its plugin replays a finished video or asks for
 * it again.
 */
package com.youku.cloud.player.plugin;

import android.view.View;

class ReplayClickListener implements View.OnClickListener {
    private final NoPlayingView view;

    ReplayClickListener(NoPlayingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.showLoading();
        view.plugin.replayOrRetry();
    }
}
