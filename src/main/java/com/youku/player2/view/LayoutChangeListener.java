/*
 * Layout listener that passes the view's new width and height in pixels to the player. Layout
 * passes that only move the view are skipped.
 */
package com.youku.player2.view;

import android.view.View;

import com.youku.playerservice.Player;

/**
 * Tells the player the render view's new size whenever it changes.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    private final VideoSurfaceContainer container;
    private final Player player;

    LayoutChangeListener(VideoSurfaceContainer container, Player player) {
        this.container = container;
        this.player = player;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Bounds going from 0,0,1080,607 to 0,0,1920,1080 report 1920 by 1080. A shift that keeps
        // the same size reports nothing.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            player.changeVideoSize(right - left, bottom - top);
        }
    }
}
