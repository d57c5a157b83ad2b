/*
 * A click on the top bar's back button is passed to the onBackClicked method of the top bar's
 * plugin.
 */
package com.youku.cloud.player.plugin;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    private final TopBarView view;

    BackButtonListener(TopBarView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.plugin.onBackClicked();
    }
}
