/*
 * Only a completed image load calls into the pause ad view. Failed or cancelled loads fall to the
 * library's empty defaults.
 */
package com.youku.cloud.player.plugin;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Shows the pause ad once its image has loaded. */
class AdImageListener extends SimpleImageLoadingListener {
    private final AdPauseView view;

    AdImageListener(AdPauseView view) {
        this.view = view;
    }

    @Override
    public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
        view.showAd();
    }
}
