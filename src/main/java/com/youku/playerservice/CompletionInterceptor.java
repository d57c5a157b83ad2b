package com.youku.playerservice;

import android.media.MediaPlayer;

/**
 * The last step of completion: the player stops at the end (11) and listeners are told.
 */
class CompletionInterceptor implements Interceptor<Void> {
    private final PlayerService service;
    private final MediaPlayer mp;

    CompletionInterceptor(PlayerService service, MediaPlayer mp) {
        this.service = service;
        this.mp = mp;
    }

    @Override
    public void intercept(InterceptorChain<Void> chain) {
        service.currentState = 11;
        service.targetState = 11;
        for (PlayEventListener l : service.playEventListeners) {
            l.onCompletion(mp);
        }
    }
}
