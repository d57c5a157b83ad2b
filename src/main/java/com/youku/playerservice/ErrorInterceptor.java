/*
 * Tells each listener in the service's list of an error through the three-argument onError, with
 * the what and extra fixed when the step was made. It ignores the listeners' return values and
 * never calls proceed, so it must stand last in its chain.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

/**
 * The last step of a playback error: listeners are told.
 */
class ErrorInterceptor implements Interceptor<ErrorInfo> {
    private final PlayerService service;
    private final MediaPlayer mp;
    private final int what;
    private final int extra;

    ErrorInterceptor(PlayerService service, MediaPlayer mp, int what, int extra) {
        this.service = service;
        this.mp = mp;
        this.what = what;
        this.extra = extra;
    }

    @Override
    public void intercept(InterceptorChain<ErrorInfo> chain) {
        for (PlayEventListener l : service.playEventListeners) {
            l.onError(mp, what, extra);
        }
    }
}
