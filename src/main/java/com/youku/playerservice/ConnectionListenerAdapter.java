package com.youku.playerservice;

/**
 * Hands the native player's connection time to the service as the video's connect delay.
 */
public class ConnectionListenerAdapter {
    private final PlayerService service;

    ConnectionListenerAdapter(PlayerService service) {
        this.service = service;
    }

    public void onConnectDelay(int delay) {
        service.onVideoConnectDelay(delay);
    }
}
