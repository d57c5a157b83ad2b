/*
 * Runnable that tells the player's loading listener, if one is set, that loading has started.
 */
package com.youku.playerservice.player;

class StartLoadingTask implements Runnable {
    final BaseMediaPlayer player;

    StartLoadingTask(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.loadingListener != null) {
            player.loadingListener.onStartLoading();
        }
    }
}
