// Stands in for the plugin host's configuration listener.
package com.youku.oneplayer.api;

import android.content.res.Configuration;

public interface ConfigurationChangeListener {
    void onConfigurationChanged(Configuration newConfig);
}
