/*
 * Converts in both directions for OkHttp. toRequest builds a Request from a RequestConfig's URL,
 * method, body and signature. convert reads a Response back into a NetResponse holding the status
 * code and the whole body.
 */
package com.youku.network.converter;

import com.youku.network.NetResponse;
import com.youku.network.RequestConfig;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds the OkHttp request from a RequestConfig and reads the reply's status and body.
 */
public class DefaultConverter<T extends Response> implements Converter<T> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public NetResponse convert(T httpResponse) {
        NetResponse response = NetResponse.create();
        response.setCode(httpResponse.code());
        try {
            // Reading the body consumes its stream. If the read fails, the status code is still
            // set, data stays null and the exception is kept.
            response.setData(httpResponse.body().bytes());
        } catch (IOException e) {
            response.setException(e);
        }
        return response;
    }

    public Request toRequest(RequestConfig config) {
        Request.Builder builder = new Request.Builder().url(config.getUrl());
        // A null body sends no request body; any other text is sent as UTF-8 JSON.
        builder.method(config.getMethod(), config.getBody() == null ? null : RequestBody.create(JSON, config.getBody()));
        // The signature alone decides whether both headers are added, so an unsigned config sends
        // neither.
        if (config.getSignature() != null) {
            builder.header("x-app-key", config.getAppKey()).header("x-sign", config.getSignature());
        }
        return builder.build();
    }
}
