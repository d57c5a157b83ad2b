/*
 * Forwards a click on the ad view's back button to the onBackClicked method of that view's player
 * plugin.
 */
package com.youku.cloud.player.plugin;

import android.view.View;

class AdBackClickListener implements View.OnClickListener {
    private final AdPreView view;

    AdBackClickListener(AdPreView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.playerPlugin.onBackClicked();
    }
}
