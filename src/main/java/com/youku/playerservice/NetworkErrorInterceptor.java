/*
 * Passes a network error on to each listener in the service's list through the five-argument
 * onError, with callId and obj as given at construction. It changes no player state and never
 * calls proceed, so it must stand last in its chain.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

/**
 * The last step of a network error: listeners are told; playback is left as it is.
 */
class NetworkErrorInterceptor implements Interceptor<ErrorInfo> {
    private final PlayerService service;
    private final MediaPlayer mp;
    private final int what;
    private final int extra;
    /**
     * From NetworkErrorAdapter this is 0 and obj is null.
     */
    private final int callId;
    private final Object obj;

    NetworkErrorInterceptor(PlayerService service, MediaPlayer mp, int what, int extra, int callId, Object obj) {
        this.service = service;
        this.mp = mp;
        this.what = what;
        this.extra = extra;
        this.callId = callId;
        this.obj = obj;
    }

    @Override
    public void intercept(InterceptorChain<ErrorInfo> chain) {
        for (PlayEventListener l : service.playEventListeners) {
            l.onError(mp, what, extra, callId, obj);
        }
    }
}
