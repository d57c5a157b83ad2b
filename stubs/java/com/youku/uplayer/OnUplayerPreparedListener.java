// Stands in for the native player's second prepared callback, raised after the first one.
package com.youku.uplayer;

public interface OnUplayerPreparedListener {
    void OnUplayerPrepared();
}
