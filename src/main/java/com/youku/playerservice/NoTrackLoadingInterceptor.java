package com.youku.playerservice;

/**
 * The last step of a loading without a track: listeners are told; the state stays.
 */
class NoTrackLoadingInterceptor implements Interceptor<Void> {
    private final PlayerService service;

    NoTrackLoadingInterceptor(PlayerService service) {
        this.service = service;
    }

    @Override
    public void intercept(InterceptorChain<Void> chain) {
        for (PlayEventListener l : service.playEventListeners) {
            l.onNoTrackStartLoading();
        }
    }
}
