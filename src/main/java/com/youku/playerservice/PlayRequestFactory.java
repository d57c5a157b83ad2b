package com.youku.playerservice;

/**
 * Lets a host replace the default request; null keeps the default.
 */
public interface PlayRequestFactory {
    PlayRequest create(PlayerParams playerParams);
}
