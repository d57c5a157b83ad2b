package com.youku.network;

/**
 * Gets the one result of an asynchronous call.
 */
public interface Callback2 {
    void onResult(NetResponse response);
}
