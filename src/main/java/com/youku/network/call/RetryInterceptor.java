package com.youku.network.call;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Repeats a request that failed with an IOException, up to the configured number of times, unless
 * the call was cancelled.
 */
class RetryInterceptor implements Interceptor {
    final OkHttpCall client;
    private final int maxRetries;
    private volatile int retryCount;

    RetryInterceptor(OkHttpCall client, int maxRetries) {
        this.client = client;
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        while (true) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                if (retryCount >= maxRetries || chain.call().isCanceled()) {
                    throw e;
                }
                retryCount++;
            }
        }
    }

    int getRetryCount() {
        return retryCount;
    }
}
