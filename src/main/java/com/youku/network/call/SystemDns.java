/*
 * Resolves host names for OkHttp through the platform resolver and reports every failure as
 * UnknownHostException.
 */
package com.youku.network.call;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

class SystemDns implements Dns {
    final OkHttpCall client;

    SystemDns(OkHttpCall client) {
        this.client = client;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        try {
            return Arrays.asList(InetAddress.getAllByName(hostname));
        } catch (Throwable e) {
            // Any Throwable, runtime errors included, becomes an UnknownHostException with a fixed
            // message, and the original cause is not attached.
            throw new UnknownHostException("InetException");
        }
    }
}
