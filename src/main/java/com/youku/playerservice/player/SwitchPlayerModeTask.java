/*
 * Runnable that switches the player's panorama controller to a given int mode and VR type when one
 * is set.
 */
package com.youku.playerservice.player;

import android.util.Log;

import com.youku.do_.util.Logger;
import com.youku.uplayer.LogTag;

class SwitchPlayerModeTask implements Runnable {
    final BaseMediaPlayer player;
    final int mode;
    final int vrType;

    SwitchPlayerModeTask(BaseMediaPlayer player, int mode, int vrType) {
        this.player = player;
        this.mode = mode;
        this.vrType = vrType;
    }

    @Override
    public void run() {
        try {
            if (this.player.panoramaController != null) {
                this.player.panoramaController.switchPlayerMode(mode, vrType);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the switch is logged at debug level and not rethrown,
            // so the mode stays as it was.
            Logger.logDebug(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
        }
    }
}
