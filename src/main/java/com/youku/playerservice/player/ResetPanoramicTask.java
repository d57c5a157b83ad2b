/*
 * Runnable that asks the player's panorama controller, when one is set, to reset its panoramic
 * view.
 */
package com.youku.playerservice.player;

import android.util.Log;

import com.youku.do_.util.Logger;
import com.youku.uplayer.LogTag;

class ResetPanoramicTask implements Runnable {
    final BaseMediaPlayer player;

    ResetPanoramicTask(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            if (this.player.panoramaController != null) {
                this.player.panoramaController.resetPanoramic();
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the controller is logged at debug level and not
            // rethrown.
            Logger.logDebug(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
        }
    }
}
