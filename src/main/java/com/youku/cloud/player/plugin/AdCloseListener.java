package com.youku.cloud.player.plugin;

import android.view.View;

class AdCloseListener implements View.OnClickListener {
    private final AdPauseView view;

    AdCloseListener(AdPauseView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.closeAd();
    }
}
