/*
 * Runnable that hands a rotation matrix and its length to the player's panorama controller when
 * one is set.
 */
package com.youku.playerservice.player;

import android.util.Log;

import com.youku.do_.util.Logger;

class SetRotationMatrixTask implements Runnable {
    final BaseMediaPlayer player;
    final int length;
    final float[] rotationMatrix;

    SetRotationMatrixTask(BaseMediaPlayer player, int length, float[] rotationMatrix) {
        this.player = player;
        this.length = length;
        // The array is kept by reference, so any change made to it before run executes is what the
        // controller receives.
        this.rotationMatrix = rotationMatrix;
    }

    @Override
    public void run() {
        try {
            if (this.player.panoramaController != null) {
                this.player.panoramaController.setRotationMatrix(length, rotationMatrix);
            }
        } catch (Exception e) {
            // Any Exception, not just IllegalStateException, is caught here and logged at info
            // level.
            Logger.logInfo(BaseMediaPlayer.TAG, Log.getStackTraceString(e));
        }
    }
}
