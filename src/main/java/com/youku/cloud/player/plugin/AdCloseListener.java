package com.youku.cloud.player.plugin;

import android.view.View;

/** The close button: the plugin reports the close and ends the ad, the view hides it. */
class AdCloseListener implements View.OnClickListener {
    private final AdPauseView view;

    AdCloseListener(AdPauseView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.plugin.hideAndReportClose();
        view.closeAd();
    }
}
