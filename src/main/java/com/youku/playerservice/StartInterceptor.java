package com.youku.playerservice;

import com.youku.do_.util.Logger;
import com.youku.uplayer.LogTag;

/**
 * The last step of start: a paused video resumes (6); one whose info is in, or that was stopped or
 * released, starts (4) and becomes 6 at its first frame.
 */
class StartInterceptor implements Interceptor<Void> {
    private final PlayerService service;

    StartInterceptor(PlayerService service) {
        this.service = service;
    }

    @Override
    public void intercept(InterceptorChain<Void> chain) {
        int state = service.currentState;
        if (state == 9) {
            service.currentState = 6;
        } else if (state == 2 || state == 10 || state == 11) {
            service.currentState = 4;
        } else {
            Logger.logInfo(LogTag.TAG_PLAYER, "start in wrong state, mCurrentState=" + state);
            return;
        }
        service.targetState = 6;
        service.mediaPlayer.start();
        service.onStart();
    }
}
