package com.youku.cloud.base;

import android.content.Context;

import com.youku.cloud.player.plugin.AdInfoCallback;

/**
 * Asks the ad server for the ad at a position of a video (7 before it, 10 while paused); the
 * callback gets the answer on the main thread.
 */
public class AdRequester {
    public static void requestAd(Context context, String vid, int quality, boolean fullscreen, int position, AdInfoCallback callback) {
        String ct = String.valueOf(System.currentTimeMillis() / 1000);
        new ChooserHost(context).request(YoukuUrls.buildAdUrl(ct, vid, quality, fullscreen, position), callback);
    }
}
