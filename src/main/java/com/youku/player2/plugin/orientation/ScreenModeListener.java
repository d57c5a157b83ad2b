/*
 * Receives the new screen mode, true meaning full screen.
 */
package com.youku.player2.plugin.orientation;

public interface ScreenModeListener {
    void onScreenModeChanged(boolean isFullScreen);
}
