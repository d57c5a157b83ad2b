/*
 * Wraps the context player's current video info in a new SeekData on each call.
 */
package com.youku.player2.util;

import com.youku.oneplayer.PlayerContext;
import com.youku.player2.data.SeekData;

public class SeekDataFactory {
    public static SeekData createSeekData(PlayerContext playerContext) {
        return new SeekData(playerContext.getPlayer().getVideoInfo());
    }
}
