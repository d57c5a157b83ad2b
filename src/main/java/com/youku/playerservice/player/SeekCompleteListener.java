/*
 * Handles the platform seek-complete callback for the player once isStateValid passes. It forwards
 * the event to the player's seek listener, then settles a pending pause or finishes the seek and
 * issues any seek queued meanwhile.
 */
package com.youku.playerservice.player;

import android.media.MediaPlayer;

import com.youku.playerservice.player.BaseMediaPlayer.STATE;
import com.youku.playerservice.util.DebugLog;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    final BaseMediaPlayer player;

    SeekCompleteListener(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (!player.isStateValid()) {
            DebugLog.log("onSeekComplete mCurrentState:" + player.state);
            return;
        }

        if (this.player.seekCompleteListener != null) {
            this.player.seekCompleteListener.onSeekComplete(mp);
        }

        // A pause requested during the seek is applied now and cleared. Otherwise, unless already
        // paused, the seek is completed and a queued position above zero, e.g. 5000, is sought and
        // reset to 0.
        if (player.pendingState == STATE.PAUSE) {
            player.state = STATE.PAUSE;
            player.pendingState = null;
        } else if (player.state != STATE.PAUSE) {
            this.player.onSeekCompleted();
            if (player.pendingSeekPosition > 0) {
                this.player.seekTo(player.pendingSeekPosition);
                player.pendingSeekPosition = 0;
            }
        }
    }
}
