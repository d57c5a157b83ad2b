package com.youku.cloud.base;

import android.content.Context;

import com.youku.cloud.player.plugin.AdInfoCallback;

/**
 * Asks the ad server for an ad at a position of a video. No ad server is wired yet, so no ad is
 * asked for and the callback stays silent.
 */
public class AdRequester {
    public static void requestAd(Context context, String vid, int quality, boolean fullscreen, int position, AdInfoCallback callback) {
    }
}
