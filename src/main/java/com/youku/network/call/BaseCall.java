/*
 * Abstract call. A subclass receives its settings through configure, then runs either
 * synchronously with execute or asynchronously with enqueue. The config, converter and handler
 * fields are left for the subclass to fill and use.
 */
package com.youku.network.call;

import android.os.Handler;
import android.os.Looper;

import com.youku.network.Callback2;
import com.youku.network.NetResponse;
import com.youku.network.RequestConfig;
import com.youku.network.converter.Converter;

/**
 * One configurable request. enqueueWithHandler delivers on the handler's thread, the main thread.
 */
public abstract class BaseCall {
    protected RequestConfig config;
    protected Converter converter;
    /**
     * Bound to the main looper when the call is constructed, whichever thread creates it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public abstract void configure(RequestConfig requestConfig);

    public abstract NetResponse execute();

    public abstract void enqueue(Callback2 listener);

    public abstract void enqueueWithHandler(Callback2 listener);

    public abstract void cancel();
}
