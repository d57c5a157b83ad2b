// Stands in for the native player's subtitle callback.
package com.youku.uplayer;

public interface OnSubtitleListener {
    void onSubtitleUpdate(AssSubtitle subtitle);
}
