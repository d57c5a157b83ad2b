package com.youku.playerservice;

/**
 * The last step of a smooth quality switch: the player moves to the newly chosen stream where it
 * is now.
 */
class SeekStartInterceptor implements Interceptor<Integer> {
    private final PlayerService service;

    SeekStartInterceptor(PlayerService service) {
        this.service = service;
    }

    @Override
    public void intercept(InterceptorChain<Integer> chain) {
        service.mediaPlayer.switchDataSource(service.getCurrentPosition());
    }
}
