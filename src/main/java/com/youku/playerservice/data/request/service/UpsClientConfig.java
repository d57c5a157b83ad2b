package com.youku.playerservice.data.request.service;

import android.content.Context;

import com.youku.playerservice.data.request.UpsUrlBuilder;
import com.youku.upsplayer.UpsClient;

/**
 * The UPS client's timeouts per attempt and, when the request carries a URL builder with a host,
 * the URL that builder makes.
 */
class UpsClientConfig implements UpsClient.Config {
    private final int[] retryTimeouts;
    private final UpsUrlBuilder urlBuilder;

    UpsClientConfig(Context context, int[] retryTimeouts, UpsUrlBuilder urlBuilder) {
        this.retryTimeouts = retryTimeouts;
        this.urlBuilder = urlBuilder;
    }

    @Override
    public int[] getRetryTimeouts() {
        return retryTimeouts;
    }

    @Override
    public String buildUrl(String url, String vid) {
        return urlBuilder != null && urlBuilder.getHost() != null ? urlBuilder.buildUrl(url, vid) : url;
    }
}
