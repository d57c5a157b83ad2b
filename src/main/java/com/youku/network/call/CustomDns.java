package com.youku.network.call;

import com.youku.network.RequestConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves the hosts of signed calls, through the platform resolver as SystemDns does.
 */
class CustomDns implements Dns {
    final OkHttpCall client;
    final RequestConfig config;

    CustomDns(OkHttpCall client, RequestConfig config) {
        this.client = client;
        this.config = config;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return new SystemDns(client).lookup(hostname);
    }
}
