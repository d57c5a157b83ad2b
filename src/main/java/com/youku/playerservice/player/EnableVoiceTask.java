/*
 * Runnable that passes an int voice setting to the player's panorama controller, skipping the call
 * when no controller is set and logging any IllegalStateException at info level instead of
 * throwing it.
 */
package com.youku.playerservice.player;

import android.util.Log;

import com.youku.do_.util.Logger;

class EnableVoiceTask implements Runnable {
    final BaseMediaPlayer player;
    final int enable;

    EnableVoiceTask(BaseMediaPlayer player, int enable) {
        this.player = player;
        this.enable = enable;
    }

    @Override
    public void run() {
        try {
            if (this.player.panoramaController != null) {
                this.player.panoramaController.enableVoice(enable);
            }
        } catch (IllegalStateException e) {
            Logger.logInfo(BaseMediaPlayer.TAG, Log.getStackTraceString(e));
        }
    }
}
