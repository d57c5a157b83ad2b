/*
 * Runnable that reports a timeout to the player's timeout listener, if one is set.
 */
package com.youku.playerservice.player;

class TimeOutTask implements Runnable {
    final BaseMediaPlayer player;

    TimeOutTask(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.timeOutListener != null) {
            player.timeOutListener.onTimeOut();
        }
    }
}
