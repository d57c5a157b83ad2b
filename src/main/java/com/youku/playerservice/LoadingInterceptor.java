package com.youku.playerservice;

/**
 * The last step of a loading start: a live player is loading (8) until onEndLoading restores its
 * target state, and listeners are told.
 */
class LoadingInterceptor implements Interceptor<Void> {
    private final PlayerService service;

    LoadingInterceptor(PlayerService service) {
        this.service = service;
    }

    @Override
    public void intercept(InterceptorChain<Void> chain) {
        if (service.currentState == 10 || service.currentState == 11) {
            return;
        }
        service.currentState = 8;
        for (PlayEventListener l : service.playEventListeners) {
            l.onStartLoading();
        }
    }
}
