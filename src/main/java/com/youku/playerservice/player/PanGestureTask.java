/*
 * Runnable that carries one pan gesture (its state code and x, y position) to the player's
 * panorama controller, and does nothing when no controller is set.
 */
package com.youku.playerservice.player;

class PanGestureTask implements Runnable {
    final BaseMediaPlayer player;
    final int state;
    final float x, y;

    PanGestureTask(BaseMediaPlayer player, int state, float x, float y) {
        this.player = player;
        this.state = state;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        if (this.player.panoramaController != null) {
            this.player.panoramaController.panGuesture(state, x, y);
        }
    }
}
