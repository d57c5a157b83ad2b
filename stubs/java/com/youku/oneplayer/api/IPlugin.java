// Stands in for the plugin host's plugin type.
package com.youku.oneplayer.api;

public interface IPlugin {
}
