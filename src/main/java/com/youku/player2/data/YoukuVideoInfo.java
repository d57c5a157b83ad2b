package com.youku.player2.data;

import com.youku.playerservice.Player;
import com.youku.playerservice.PlayerParams;

/**
 * The player's current request and the length of its video, as the player answers
 * kubus://player/request/getyouku_video_info.
 */
public class YoukuVideoInfo {
    private final Player player;

    public YoukuVideoInfo(Player player) {
        this.player = player;
    }

    public PlayerParams getPlayVideoInfo() {
        return player.getPlayerParams();
    }

    /** In ms; 0 until the video's info is in. */
    public int getDuration() {
        return player.getVideoInfo() == null ? 0 : player.getVideoInfo().getDurationMs();
    }
}
