/*
 * A click on the pause ad view asks that view to open the ad's link, and does nothing else.
 */
package com.youku.cloud.player.plugin;

import android.view.View;

class AdClickListener implements View.OnClickListener {
    private final AdPauseView view;

    AdClickListener(AdPauseView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.openAdLink();
    }
}
