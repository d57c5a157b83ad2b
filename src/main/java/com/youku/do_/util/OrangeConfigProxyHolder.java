/*
 * Holds the one OrangeConfigProxy, created when this class first loads.
 */
package com.youku.do_.util;

class OrangeConfigProxyHolder {
    static final OrangeConfigProxy instance = new OrangeConfigProxy();
}
