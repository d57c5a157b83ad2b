package com.youku.cloud.player;

/**
 * What a player's host hears of it. Each callback does nothing unless overridden.
 */
public abstract class PlayerListener {

    /** The back button of the player's top bar was pressed. */
    public void onBackButtonPressed() {
    }

    /** The player went full screen (landscape), or back. */
    public void onScreenModeChanged(boolean isFullScreen) {
    }
}
