// Stands in for the native player's video-combine callbacks.
package com.youku.uplayer;

public interface OnCombineVideoListener {
    void onCombineProgress(int progress);

    void onCombineVideoFinish();

    void onCombineError(int errorCode);
}
