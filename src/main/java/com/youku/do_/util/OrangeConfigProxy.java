/*
 * Reads remote configuration values through Orange when that library is present at runtime, and
 * otherwise returns the caller's default. Availability is checked once at class load by looking
 * the class up by name. getConfig2 logs both the request and the result at debug level.
 */
package com.youku.do_.util;

import com.taobao.orange.OrangeConfig;

public class OrangeConfigProxy {
    private static boolean orangeAvailable = false;
    
    // Orange is optional; detect it at runtime
    static {
        try {
            Class.forName("com.taobao.orange.OrangeConfig");
            orangeAvailable = true;
        } catch (ClassNotFoundException e) {
            orangeAvailable = false;
        }
    }
    
    public static OrangeConfigProxy getInstance() {
        return OrangeConfigProxyHolder.instance;
    }
    
    OrangeConfigProxy() {
        
    }
    
    private ConfigProxy proxy;
    
    public String getConfig2(String groupName, String key, String defaultValue) {
        Logger.logDebug("OrangeConfigProxy", "getConfig, namespace=" + groupName + ", key=" + key + ", defVal=" + defaultValue);
        String value = defaultValue;
        if(orangeAvailable) {
            value = OrangeConfig.getInstance().getConfig(groupName, key, defaultValue);
            Logger.logDebug("OrangeConfigProxy", "getConfig from orange, val=" + value);
        } else if(proxy != null) {
            proxy.getConfig(groupName, key, defaultValue);
            Logger.logDebug("OrangeConfigProxy", "getConfig from proxy, val=" + value);
        }
        return value;
    }
    
}
