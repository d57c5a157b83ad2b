package com.youku.playerservice;

/**
 * The last step once a video's info is in: playback starts.
 */
class PreparedInterceptor implements Interceptor<Void> {
    private final PlayerService service;

    PreparedInterceptor(PlayerService service) {
        this.service = service;
    }

    @Override
    public void intercept(InterceptorChain<Void> chain) {
        service.start();
    }
}
