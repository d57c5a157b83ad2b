/*
 * Holds the one PlayerEggConfig, created when this class first loads.
 */
package com.youku.do_.util;

class PlayerEggConfigHolder {
    static final PlayerEggConfig instance = new PlayerEggConfig();
}
