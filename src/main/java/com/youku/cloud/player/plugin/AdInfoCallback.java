package com.youku.cloud.player.plugin;

import com.youku.cloud.base.ChooserHost;
import com.youku.cloud.module.AdInfo;
import com.youku.cloud.module.AdItem;
import com.youku.playerservice.ad.VideoAdvInfoParser;

/**
 * An ad server answer: for the pause ad or the ad before the video, the ads it holds (null when
 * there is none); for a click-through, the ad's link, opened in a picked app once it answers.
 */
public class AdInfoCallback implements ChooserHost.RequestCallback {
    private AdPlugin plugin;
    private AdvertisementPlugin preRoll;
    private AdPreView view;
    private AdItem ad;

    AdInfoCallback(AdPlugin plugin) {
        this.plugin = plugin;
    }

    AdInfoCallback(AdvertisementPlugin preRoll) {
        this.preRoll = preRoll;
    }

    AdInfoCallback(AdPreView view, AdItem ad) {
        this.view = view;
        this.ad = ad;
    }

    @Override
    public void onResponse(String body) {
        if (view != null) {
            if (body != null) {
                new ChooserHost(view.playerPlugin.getPlayerContext().getActivity()).openUrl(ad.CU, null);
            }
            return;
        }
        AdInfo info = null;
        try {
            info = VideoAdvInfoParser.parseVideoAdvInfo(body);
        } catch (RuntimeException e) {
            // not an ad answer: no ad
        }
        if (plugin != null) {
            plugin.onAdInfoReceived(info);
        } else {
            preRoll.onAdInfoReceived(info);
        }
    }
}
