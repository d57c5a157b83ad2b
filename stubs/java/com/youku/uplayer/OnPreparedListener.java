// Stands in for the native player's prepared callback.
package com.youku.uplayer;

public interface OnPreparedListener {
    void onPrepared(MediaPlayerProxy mp);
}
