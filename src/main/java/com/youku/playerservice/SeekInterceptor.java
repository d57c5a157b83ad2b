package com.youku.playerservice;

/**
 * The last step of a seek: a player with media seeks now, and positions are held until the seek
 * completes; otherwise playback will start at the position.
 */
class SeekInterceptor implements Interceptor<Integer> {
    private final PlayerService service;
    private final int position;

    SeekInterceptor(PlayerService service, int position) {
        this.service = service;
        this.position = position;
    }

    @Override
    public void intercept(InterceptorChain<Integer> chain) {
        int state = service.currentState;
        if (state >= 4 && state <= 9) {
            service.seeking = true;
            service.mediaPlayer.seekTo(position);
        } else if (service.playData != null) {
            service.playData.setProgress(position);
        }
    }
}
