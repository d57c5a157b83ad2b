package com.youku.do_.util;

/**
 * Returns the config key for network retry settings, using a separate key in live mode.
 */
public class NetworkRetryConfig {
    
    public static String getRetryConfigKey(boolean isLiveMode) {
        if(isLiveMode) {
            return "network_retry_config_live";
        }
        return "network_retry_config";
    }

}
