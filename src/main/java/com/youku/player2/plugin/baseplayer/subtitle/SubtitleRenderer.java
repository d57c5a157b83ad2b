package com.youku.player2.plugin.baseplayer.subtitle;

import android.view.ViewGroup;

import com.youku.uplayer.AssSubtitle;

/**
 * Draws the player's subtitle events over its view.
 */
public interface SubtitleRenderer {
    void attach(ViewGroup parent);

    void showSubtitle(AssSubtitle subtitle);

    void setVisible(boolean visible);

    void release();

    void setFullScreen(boolean fullScreen);
}
