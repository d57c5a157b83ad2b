package com.youku.player2.plugin.changequality;

import com.youku.playerservice.Player;

/**
 * The player context's "video_quality_manager" service: switches the stream the player plays.
 */
public class VideoQualityManager {
    private final Player player;

    public VideoQualityManager(Player player) {
        this.player = player;
    }

    public void changeQuality(int quality) {
        player.changeVideoQuality(quality, false);
    }
}
