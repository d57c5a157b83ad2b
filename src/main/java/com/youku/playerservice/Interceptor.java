package com.youku.playerservice;

/**
 * One step of an action. It calls chain.proceed() to let the later steps run, now or later, or
 * holds the action by not calling it.
 */
public interface Interceptor<T> {
    void intercept(InterceptorChain<T> chain);
}
