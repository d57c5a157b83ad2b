package com.youku.playerservice;

import android.media.MediaPlayer;

/**
 * Hands the native player's network errors to the service's network error path.
 */
public class NetworkErrorAdapter implements MediaPlayer.OnErrorListener {
    private final PlayerService service;

    NetworkErrorAdapter(PlayerService service) {
        this.service = service;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        service.onError(mp, what, extra, 0, null);
        return true;
    }
}
