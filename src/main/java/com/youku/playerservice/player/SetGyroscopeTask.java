/*
 * Runnable that passes four gyroscope float values, x, y, z and w, to the player's panorama
 * controller when one is set.
 */
package com.youku.playerservice.player;

class SetGyroscopeTask implements Runnable {
    final BaseMediaPlayer player;
    final float x, y, z, w;

    SetGyroscopeTask(BaseMediaPlayer player, float x, float y, float z, float w) {
        this.player = player;
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    @Override
    public void run() {
        if (this.player.panoramaController != null) {
            this.player.panoramaController.setGyroscope(x, y, z, w);
        }
    }
}
