/*
 * Each proceed builds a new chain one index further, with the same list and param, and hands it to
 * the interceptor at the current index. A chain never changes, so an interceptor may keep its
 * chain and proceed later.
 */
package com.youku.playerservice;

import java.util.List;

/**
 * Runs a list of interceptors from an index, each handing on to the next through proceed().
 */
public class InterceptorChain<T> {
    private final List<? extends Interceptor<T>> interceptors;
    private final int index;
    private final T param;

    public InterceptorChain(List<? extends Interceptor<T>> interceptors, int index) {
        this(interceptors, index, null);
    }

    public InterceptorChain(List<? extends Interceptor<T>> interceptors, int index, T param) {
        this.interceptors = interceptors;
        this.index = index;
        this.param = param;
    }

    public T getParam() {
        return param;
    }

    public void proceed() {
        // Past the end proceed does nothing; e.g. with two interceptors, the chain at index 2
        // returns at once.
        if (index < interceptors.size()) {
            interceptors.get(index).intercept(new InterceptorChain<T>(interceptors, index + 1, param));
        }
    }
}
