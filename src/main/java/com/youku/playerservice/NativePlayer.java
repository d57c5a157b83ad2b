package com.youku.playerservice;

import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.statistics.PlayStatsListener;

/**
 * What the play statistics read of the player under them.
 */
public interface NativePlayer {
    VideoPlayInfo getPlayInfo();

    PlayStatsListener getStatsListener();
}
