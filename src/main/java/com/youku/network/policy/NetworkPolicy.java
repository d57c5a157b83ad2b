package com.youku.network.policy;

/**
 * Whether an asynchronous call gets a fallback result once all its attempts could have timed out.
 */
public class NetworkPolicy {
    public static volatile boolean fallbackEnabled = true;

    public static boolean isFallbackEnabled() {
        return fallbackEnabled;
    }
}
