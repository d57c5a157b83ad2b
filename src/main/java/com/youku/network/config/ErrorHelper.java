package com.youku.network.config;

import com.youku.network.NetResponse;

import java.io.IOException;

/**
 * Turns a failed exchange into a result with the caller's error code.
 */
public class ErrorHelper {
    public static NetResponse fromException(NetResponse response, IOException e, int code) {
        response.setException(e);
        response.setCode(code);
        return response;
    }
}
