/*
 * Runnable that sends an int interface orientation to the player's panorama controller when one is
 * set.
 */
package com.youku.playerservice.player;

import android.util.Log;

import com.youku.do_.util.Logger;
import com.youku.uplayer.LogTag;

class SetInterfaceOrientationTask implements Runnable {
    final BaseMediaPlayer player;
    final int orientation;

    SetInterfaceOrientationTask(BaseMediaPlayer player, int orientation) {
        this.player = player;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        try {
            if (this.player.panoramaController != null) {
                this.player.panoramaController.setInterfaceOrientation(orientation);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the controller is logged at debug level, so this
            // orientation change is lost but nothing is thrown.
            Logger.logDebug(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
        }
    }
}
