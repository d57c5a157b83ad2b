/*
 * Runnable that turns gyroscope input on or off in the player's panorama controller, if one is
 * set.
 */
package com.youku.playerservice.player;

class SetGyroscopeActiveTask implements Runnable {
    final BaseMediaPlayer player;
    final boolean isOpen;

    SetGyroscopeActiveTask(BaseMediaPlayer player, boolean isOpen) {
        this.player = player;
        this.isOpen = isOpen;
    }

    @Override
    public void run() {
        if (this.player.panoramaController != null) {
            this.player.panoramaController.setGyroscopeActive(isOpen);
        }
    }
}
