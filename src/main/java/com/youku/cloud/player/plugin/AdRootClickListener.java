/*
 * A click anywhere on the ad view's root asks that view to request the ad's info.
 */
package com.youku.cloud.player.plugin;

import android.view.View;

class AdRootClickListener implements View.OnClickListener {
    private final AdPreView view;

    AdRootClickListener(AdPreView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.requestAdInfo();
    }
}
