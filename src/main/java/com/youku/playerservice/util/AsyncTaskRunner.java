/*
 * Runs a job on a new thread for each execute call and posts its result to the main thread.
 * setCallback returns the runner so it can be chained before execute.
 */
package com.youku.playerservice.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a job on a worker thread and hands its result to the callback on the main thread.
 */
public class AsyncTaskRunner {

    public interface IAsyncRunnable {
        Object call();
    }

    public interface ICallbackOnMainThread {
        void callback(Object object);
    }

    private ICallbackOnMainThread callback;

    public AsyncTaskRunner setCallback(ICallbackOnMainThread callback) {
        this.callback = callback;
        return this;
    }

    public void execute(final IAsyncRunnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If call throws, the worker thread ends and no callback is posted; with a null
                // callback the result is simply dropped.
                final Object result = runnable.call();
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(result);
                        }
                    });
                }
            }
        }).start();
    }
}
