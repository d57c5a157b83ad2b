package com.youku.playerservice;

/**
 * Fetches what a video needs to play and tells the listener the outcome on the main thread.
 */
public interface PlayRequest {
    void playRequest(PlayerParams playerParams, PlayEventListener listener);

    /** After cancel, the outcome of a running request is dropped. */
    void cancel();
}
