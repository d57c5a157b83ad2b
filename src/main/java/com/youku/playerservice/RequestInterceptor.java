package com.youku.playerservice;

/**
 * The last step of a play request: runs the request, whose outcome comes back to the service.
 */
class RequestInterceptor implements Interceptor<PlayerParams> {
    private final PlayerService service;
    private final PlayRequest request;
    private final PlayerParams params;

    RequestInterceptor(PlayerService service, PlayRequest request, PlayerParams params) {
        this.service = service;
        this.request = request;
        this.params = params;
    }

    @Override
    public void intercept(InterceptorChain<PlayerParams> chain) {
        request.playRequest(params, service);
    }
}
