/*
 * Layout listener that asks the AspectController to fit the video again, only when the watched
 * view's size changes.
 */
package com.youku.player2.plugin.baseplayer.aspect;

import android.view.View;

/**
 * Fits the video view again whenever its parent changes size.
 */
class AspectLayoutChangeListener implements View.OnLayoutChangeListener {
    private final AspectController controller;

    AspectLayoutChangeListener(AspectController controller) {
        this.controller = controller;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Widths and heights are compared, not positions. A view moving from 0..1080 to 100..1180
        // keeps width 1080, so it is not refitted.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            controller.applyViewCutMode();
        }
    }
}
