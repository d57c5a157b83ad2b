package com.youku.player2.plugin.orientation;

/**
 * What the device orientation helper asks of the screen control when the device turns.
 */
public interface ScreenOrientationControl {
    void scheduleLandscapeUpdate();

    void schedulePortraitUpdate();

    void scheduleFullScreenUpdate();

    void scheduleReverseUpdate();

    /** The device turned but stays in the orientation already shown. */
    void onOrientationIdle();
}
