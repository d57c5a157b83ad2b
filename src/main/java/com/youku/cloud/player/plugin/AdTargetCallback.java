package com.youku.cloud.player.plugin;

import com.youku.cloud.base.ChooserCallback;

/** An ad link opened in a picked app counts as the ad's click. */
class AdTargetCallback implements ChooserCallback {
    private final AdPauseView view;

    AdTargetCallback(AdPauseView view) {
        this.view = view;
    }

    @Override
    public void onSelected() {
        view.onAdImageClicked();
    }

    @Override
    public void onCancel() {
    }
}
