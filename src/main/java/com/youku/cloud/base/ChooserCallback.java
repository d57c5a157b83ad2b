package com.youku.cloud.base;

/**
 * The outcome of an app chooser: an app was picked, or the chooser was left.
 */
public interface ChooserCallback {
    void onSelected();

    void onCancel();
}
