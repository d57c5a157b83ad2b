/*
 * Runnable that tells the player's loading listener, if one is set, that loading has ended,
 * passing null as the argument.
 */
package com.youku.playerservice.player;

class EndLoadingTask implements Runnable {
    final BaseMediaPlayer player;

    EndLoadingTask(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.loadingListener != null) {
            player.loadingListener.onEndLoading(null);
        }
    }
}
