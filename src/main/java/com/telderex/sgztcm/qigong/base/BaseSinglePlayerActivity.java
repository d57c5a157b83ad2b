/*
 * Creates a cloud player in onCreate and forwards the activity's lifecycle, configuration and
 * back-key events to it, so subclasses get a working player by calling the super methods.
 */
package com.telderex.sgztcm.qigong.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.youku.cloud.player.CloudPlayer;

/**
 * An activity that plays with one cloud player. The player follows the activity's life cycle,
 * orientation changes and back key.
 */
public class BaseSinglePlayerActivity extends Activity {

    protected CloudPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new CloudPlayer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause, the reverse of onResume's order.
        player.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        player.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        player.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity only when the player does not take the key itself.
        if (!player.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
