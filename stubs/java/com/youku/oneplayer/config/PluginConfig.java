// Stands in for the plugin host's plugin config: one entry of the plugin list, by name.
package com.youku.oneplayer.config;

public class PluginConfig {
    private final String name;

    public PluginConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
