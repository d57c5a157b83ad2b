package com.youku.network.converter;

import com.youku.network.NetResponse;

/**
 * Turns a raw reply of type T into a NetResponse.
 */
public interface Converter<T> {
    NetResponse convert(T response);
}
