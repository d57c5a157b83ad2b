/*
 * A click on the countdown makes the pre-roll ad view request its service info. The clicked view
 * is ignored.
 */
package com.youku.cloud.player.plugin;

import android.view.View;

class AdCountdownClickListener implements View.OnClickListener {
    private final AdPreView view;

    AdCountdownClickListener(AdPreView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.requestServiceInfo();
    }
}
