/*
 * Adapts OkHttp's asynchronous callback to a Callback2 listener. A network failure becomes a
 * NetResponse through ErrorHelper with -3004 as the code passed in, and a received response is
 * converted by the DefaultConverter. Both then go to deliver. deliver can also be called from
 * outside, for example by a fallback timer, and an atomic flag lets only the first caller reach
 * the listener, on the handler's thread if a handler was given.
 */
package com.youku.network.call;

import android.os.Handler;

import com.youku.network.Callback2;
import com.youku.network.NetResponse;
import com.youku.network.config.ErrorHelper;
import com.youku.network.converter.Converter;
import com.youku.network.converter.DefaultConverter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OkHttpCallback implements Callback {
    private Handler handler;
    Callback2 listener;
    private DefaultConverter converter;
    private NetResponse response = NetResponse.create();
    /**
     * compareAndSet makes the check and the set one step, so two concurrent callers cannot both
     * deliver.
     */
    private AtomicBoolean delivered = new AtomicBoolean(false);

    public OkHttpCallback(Handler handler, Callback2 listener, Converter converter) {
        this.handler = handler;
        this.listener = listener;
        // The cast throws ClassCastException here unless a DefaultConverter is passed.
        this.converter = (DefaultConverter) converter;
    }

    public OkHttpCallback(Callback2 listener, Converter converter) {
        this(null, listener, converter);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        response.setException(e);
        response = ErrorHelper.fromException(response, e, -3004);
        deliver(response);
    }

    @Override
    public void onResponse(Call call, Response httpResponse) {
        response = converter.convert(httpResponse);
        deliver(response);
    }

    public void deliver(final NetResponse response) {
        if (delivered.compareAndSet(false, true)) {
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

}
