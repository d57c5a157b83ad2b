/*
 * Runnable that applies a playback speed, given as a double, through the player's panorama
 * controller when one is set.
 */
package com.youku.playerservice.player;

import android.util.Log;

import com.youku.do_.util.Logger;
import com.youku.uplayer.LogTag;

class SetPlaySpeedTask implements Runnable {
    final BaseMediaPlayer player;
    final double playSpeed;

    SetPlaySpeedTask(BaseMediaPlayer player, double playSpeed) {
        this.player = player;
        this.playSpeed = playSpeed;
    }

    @Override
    public void run() {
        try {
            if (this.player.panoramaController != null) {
                this.player.panoramaController.setPlaySpeed(playSpeed);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException is logged at debug level rather than thrown, leaving the
            // speed unchanged.
            Logger.logDebug(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
        }
    }
}
