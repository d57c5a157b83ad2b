/*
 * Sends one HTTP request through OkHttp, either blocking or asynchronously, and hands back the
 * result as a NetResponse. configure must run first: it builds a per-call client from one static
 * client, using the config's timeouts and redirect setting, an optional retry interceptor and a
 * DNS resolver, and then builds the request. If configure fails, the failure is stored as a ready
 * response with code -3006. execute and both enqueue methods return a stored response without
 * sending anything. Asynchronous sends go through an OkHttpCallback, and an optional timer can
 * push a fallback response into the same callback, which delivers only once.
 */
package com.youku.network.call;

import android.os.Handler;
import android.text.TextUtils;

import anet.channel.status.NetworkStatusHelper;

import com.youku.network.Callback2;
import com.youku.network.NetResponse;
import com.youku.network.RequestConfig;
import com.youku.network.TaskScheduler;
import com.youku.network.config.ErrorHelper;
import com.youku.network.converter.DefaultConverter;
import com.youku.network.policy.NetworkPolicy;
import com.youku.network.util.Signer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpCall extends BaseCall {
    /**
     * Base for every call's client; OkHttp's newBuilder makes derived clients share its connection
     * pool and dispatcher.
     */
    private static OkHttpClient sharedClient;
    private OkHttpClient client;
    private Request request;
    private Call call;
    /**
     * Empty response the fallback timer hands to the callback if it fires before a real result.
     */
    private NetResponse defaultResponse = NetResponse.create();
    private RetryInterceptor retryInterceptor;
    /**
     * Non-null means this call already has a final result (configure failure or no network),
     * returned instead of sending.
     */
    private NetResponse cachedResponse;

    static {
        sharedClient = new OkHttpClient();
    }

    @Override
    public void configure(RequestConfig requestConfig) {
        this.config = requestConfig;
        try {
            OkHttpClient.Builder okBuilder = sharedClient.newBuilder()
                    .connectTimeout(requestConfig.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(requestConfig.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .followRedirects(requestConfig.isFollowRedirects())
                    .retryOnConnectionFailure(false);
            if (requestConfig.getRetryTimes() > 0) {
                retryInterceptor = new RetryInterceptor(this, requestConfig.getRetryTimes());
                okBuilder.addInterceptor(retryInterceptor);
            }
            // A signature and the config-aware resolver are used only when both the app key and
            // the app secret are non-empty; otherwise names resolve through the platform.
            if (!TextUtils.isEmpty(requestConfig.getAppKey()) && !TextUtils.isEmpty(requestConfig.getAppSecret())) {
                requestConfig.setSignature(Signer.sign(requestConfig.getUrl(), requestConfig.getAppSecret()));
                okBuilder.dns(new CustomDns(this, requestConfig));
            } else {
                okBuilder.dns(new SystemDns(this));
            }
            client = okBuilder.build();
            converter = new DefaultConverter<>();
            // The cast holds because converter was set to a DefaultConverter on the line above.
            request = ((DefaultConverter) converter).toRequest(requestConfig);
            // Clears a result stored by an earlier configure or offline send, so a reconfigured
            // call sends again.
            cachedResponse = null;
        } catch (Exception e) {
            e.printStackTrace();
            cachedResponse = NetResponse.create();
            cachedResponse.setException(e);
            cachedResponse.setCode(-3006);
        }
    }

    @Override
    public NetResponse execute() {
        if (cachedResponse != null) {
            return cachedResponse;
        }
        NetResponse response = null;
        try {
            // The call is kept in a field so cancel can reach it.
            call = client.newCall(request);
            Response httpResponse = call.execute();
            response = converter.convert(httpResponse);
        } catch (IOException e) {
            e.printStackTrace();
            NetResponse errorResponse = NetResponse.create();
            errorResponse.setException(e);
            // Only IOExceptions are turned into a response, with -3005 as the code passed to
            // ErrorHelper; other exceptions propagate to the caller.
            response = ErrorHelper.fromException(errorResponse, e, -3005);
        }
        return response;
    }

    @Override
    public void enqueue(final Callback2 listener) {
        if (cachedResponse != null) {
            deliver(null, listener, cachedResponse);
        } else {
            // When there is no connection, the -3018 result is stored, so this send and every
            // later send on this call return at once.
            if (!NetworkStatusHelper.isConnected()) {
                cachedResponse = NetResponse.create();
                cachedResponse.setCode(-3018);
                this.deliver(null, listener, cachedResponse);
            } else {
                call = client.newCall(request);
                OkHttpCallback callback = new OkHttpCallback(listener, converter);
                call.enqueue(callback);
                // Scheduled after enqueue, so the timer races the real response for the callback's
                // single delivery.
                scheduleFallback(callback);
            }
        }
    }

    @Override
    public void enqueueWithHandler(final Callback2 listener) {
        if (cachedResponse != null) {
            deliver(handler, listener, cachedResponse);
        } else {
            if (!NetworkStatusHelper.isConnected()) {
                cachedResponse = NetResponse.create();
                cachedResponse.setCode(-3018);
                deliver(null, listener, cachedResponse);
            } else {
                call = client.newCall(request);
                OkHttpCallback callback = new OkHttpCallback(handler, listener, converter);
                call.enqueue(callback);
                scheduleFallback(callback);
            }
        }
    }

    // Delivers a fallback result once every attempt could have timed out
    private void scheduleFallback(final OkHttpCallback callback) {
        if (NetworkPolicy.isFallbackEnabled()) {
            // Covers the first attempt plus each retry, for example a 10000 ms read timeout with 2
            // retries gives 30000 ms; a zero read timeout gives zero and no timer.
            final int interval = config.getReadTimeout() * (config.getRetryTimes() + 1);
            if (interval > 0) {
                TaskScheduler.instance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        callback.deliver(defaultResponse);
                    }
                }, interval, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void cancel() {
        if (call != null) {
            // call stays null until a send starts, so cancel before that does nothing; anything
            // cancel throws is ignored.
            try {
                call.cancel();
            } catch (Throwable e) {
            }
        }
    }

    public int getRetryCount() {
        // Returns 0 when no retry interceptor was added.
        return retryInterceptor != null ? retryInterceptor.getRetryCount() : 0;
    }

    /**
     * With a handler, the listener runs on that handler's thread through post; otherwise it runs
     * on the current thread. A null listener drops the result.
     */
    private void deliver(final Handler handler, final Callback2 listener, final NetResponse response) {
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(response);
                    }
                });
            } else {
                listener.onResult(response);
            }
        }
    }

}
