package com.youku.playerservice.util.listener;

/**
 * Hands the player values it asks for by key, such as "cookie", "yktk", "stoken" and "ptoken".
 */
public interface PlayListener<T> {
    T get(String key);
}
