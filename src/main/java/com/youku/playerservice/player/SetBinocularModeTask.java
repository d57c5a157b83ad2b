/*
 * Runnable that sets the panorama controller's binocular mode on or off, doing nothing when no
 * controller is set.
 */
package com.youku.playerservice.player;

class SetBinocularModeTask implements Runnable {
    final BaseMediaPlayer player;
    final boolean sw;

    SetBinocularModeTask(BaseMediaPlayer player, boolean sw) {
        this.player = player;
        this.sw = sw;
    }

    @Override
    public void run() {
        if (this.player.panoramaController != null) {
            this.player.panoramaController.setBinocularMode(sw);
        }
    }
}
