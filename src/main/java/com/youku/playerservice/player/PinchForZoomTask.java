/*
 * Runnable that sends a pinch-zoom state code and scale ratio to the player's panorama controller
 * when one is set.
 */
package com.youku.playerservice.player;

import android.util.Log;

import com.youku.do_.util.Logger;
import com.youku.uplayer.LogTag;

class PinchForZoomTask implements Runnable {
    final BaseMediaPlayer player;
    final int state;
    final float ratio;

    PinchForZoomTask(BaseMediaPlayer player, int state, float ratio) {
        this.player = player;
        this.state = state;
        this.ratio = ratio;
    }

    @Override
    public void run() {
        try {
            if (this.player.panoramaController != null) {
                this.player.panoramaController.pinchForZoom(state, ratio);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the controller is logged at debug level and dropped,
            // so that one zoom step is lost but the runnable ends normally.
            Logger.logDebug(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
        }
    }
}
