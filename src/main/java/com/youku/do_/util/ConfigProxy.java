package com.youku.do_.util;

/**
 * A config source for OrangeConfigProxy when Orange is absent.
 */
public interface ConfigProxy {
    String getConfig(String groupName, String key, String defaultValue);
}
