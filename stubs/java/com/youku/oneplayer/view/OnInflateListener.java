// Stands in for the plugin host's callback after a lazy view is inflated.
package com.youku.oneplayer.view;

public interface OnInflateListener {
    void onInflate();
}
