/*
 * TextureView that holds a caller-supplied SurfaceTexture and reinstalls it each time the view is
 * attached to a window, if the view is not already using it.
 */
package com.youku.playerservice.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.TextureView;

public class CacheTextureView extends TextureView {
    private SurfaceTexture cachedSurface;

    public CacheTextureView(Context context) {
        super(context);
    }

    public void setCacheSurfaceTexture(SurfaceTexture cached) {
        cachedSurface = cached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setSurfaceTexture needs API 16 or later, and the identity check avoids replacing a
        // texture already in place.
        if (getSurfaceTexture() != cachedSurface && Build.VERSION.SDK_INT >= 16) {
            setSurfaceTexture(cachedSurface);
        }
    }
}
