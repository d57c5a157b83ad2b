/*
 * Adapts the platform MediaPlayer error callback to the player, passing the error codes to
 * handleError unless the player is idle or stopped.
 */
package com.youku.playerservice.player;

import android.media.MediaPlayer;

import com.youku.playerservice.player.BaseMediaPlayer.STATE;

class ErrorListener implements MediaPlayer.OnErrorListener {

    final BaseMediaPlayer player;

    ErrorListener(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        // Errors arriving while idle or stopped are dropped, and returning true reports them as
        // handled to the platform player.
        if(this.player.state == STATE.IDLE || this.player.state == STATE.STOP) {
            return true;
        }
        return this.player.handleError(mp, framework_err, impl_err);
    }
}
