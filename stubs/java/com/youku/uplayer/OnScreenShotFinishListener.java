// Stands in for the native player's screenshot and preview callbacks.
package com.youku.uplayer;

public interface OnScreenShotFinishListener {
    void onScreenShotFinished();

    void onScreenShotProgress(int progress);

    void onScreenShotError(int errorCode);

    void onPreviewChange(Object url);

    void onPreviewEnd();
}
