/*
 * Drives the pause ad. Player events keep adPlaying in step with pre-roll playback. A pause
 * outside an ad shows AdPauseView and requests an ad. The reply's first item becomes pendingAd and
 * its image is loaded, and reportAdShown later moves it to currentAd and sends the exposure
 * reports. Start, replay and new-request events hide the view and end the current ad.
 */
package com.youku.cloud.player.plugin;

import android.text.TextUtils;

import com.youku.cloud.base.AdReporter;
import com.youku.cloud.base.AdRequester;
import com.youku.cloud.module.AdInfo;
import com.youku.cloud.module.AdItem;
import com.youku.cloud.player.CloudPlayer;
import com.youku.cloud.utils.AppInfo;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.oneplayer.view.OnInflateListener;

import java.util.List;

public class AdPlugin extends AbsPlugin implements OnInflateListener {

    private AdPauseView adView;
    /**
     * Starts true, so a pause before the real video starts shows no ad.
     */
    private boolean adPlaying = true;
    AdItem currentAd;
    AdItem pendingAd;

    public AdPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
        adView = new AdPauseView(playerContext.getActivity(), playerContext.getLayerManager(), pluginConfig.getName());
        adView.setOnInflateListener(this);
        adView.setPlugin(this);
        playerContext.getEventBus().register(this);
        // Makes the plugin's view attach to the parent layer.
        mAttachToParent = true;
    }

    public AdItem getCurrentAd() {
        return currentAd;
    }

    @Override
    public void onInflate() {
    }

    @Subscribe(eventType = "kubus://player/notification/on_ad_play_start", threadMode = ThreadMode.POSTING, priority = 1)
    public void onPreAdvStart(Event event) {
        adPlaying = true;
    }

    @Subscribe(eventType = "kubus://player/notification/on_real_video_start", threadMode = ThreadMode.POSTING, priority = 1)
    public void onPreAdvEnd(Event event) {
        adPlaying = false;
    }

    /**
     * Any fresh playback hides both the layer and the ad root, then ends the current ad so its end
     * report is sent once.
     */
    @Subscribe(eventType = {"kubus://player/notification/on_new_request",
            "kubus://player/notification/on_player_replay", "kubus://player/notification/on_player_start"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onStart(Event event) {
        adView.hide();
        adView.hideAdView();
        clearCurrentAd();
    }

    @Subscribe(eventType = "kubus://player/notification/on_player_pause", threadMode = ThreadMode.POSTING, priority = 1)
    public void onPause(Event event) {
        // Cleared directly, so no end report is sent for an ad dropped here, unlike
        // clearCurrentAd.
        currentAd = null;
        if (!adPlaying) {
            adView.show();
            // Exceptions from the player lookups or the request are swallowed, so a failed ad
            // request cannot break the pause.
            try {
                requestAdInfo();
            } catch (Exception e) {
            }
        }
    }

    private void requestAdInfo() {
        // 非直播下请求弹窗广告
        boolean isLive = mPlayerContext.getPlayer().getPlayParams().isLive();
        // Live streams get no pause ad. The request carries the video id, quality and full-screen
        // state, and the reply returns through AdInfoCallback.
        if (!isLive) {
            String vid = mPlayerContext.getPlayer().getVideoPlayInfo().getVid();
            boolean isFullScreen = ModeManager.isFullScreen(getPlayerContext());
            int quality = mPlayerContext.getPlayer().getVideoPlayInfo().getQuality();
            AdRequester.requestAd(((CloudPlayer) mPlayerContext.getPlayer().getHostPlayer()).getContext(), vid, quality, isFullScreen, 10, new AdInfoCallback(this));
        }
    }

    final void onAdInfoReceived(AdInfo adInfo) {
        if (adInfo != null) {
            List<AdItem> val = adInfo.VAL;
            // Only the first item is used. It is kept and its image loaded when its link is
            // invalid or the first item is an image ad. For example, an item with a link, RST
            // "img" and a non-empty RS loads, while one with a link and any other RST does not.
            if (val != null && !val.isEmpty()) {
                AdItem ad = val.get(0);
                if (!ValidateUtil.isValid(val) || !ValidateUtil.isValid(ad.CU)
                        || hasImageAd(adInfo)) {
                    pendingAd = ad;
                    adView.loadAdImage(ad.RS);
                }
            }
        }
    }

    public void reportAdShown() {
        // pendingAd becomes current only here, once the view is actually shown, and the exposure
        // and view reports carry that ad.
        currentAd = pendingAd;
        AdReporter.reportExposure(currentAd);
        AdReporter.reportView(currentAd);
        AdReporter.reportEvent(AppInfo.getAppKey(), 3, 10, 300);
    }

    public void reportAdSkipped() {
        AdReporter.reportEvent(AppInfo.getAppKey(), 3, 10, 301);
        clearCurrentAd();
    }

    public void hideAndReportClose() {
        adView.hide();
        // The close report is sent even when no ad is current, with a null item.
        AdReporter.reportClose(currentAd);
        clearCurrentAd();
    }

    public void clearCurrentAd() {
        // Sends the end report only while an ad is current, so repeated calls report once.
        if (currentAd != null) {
            AdReporter.reportEnd(currentAd);
        }
        currentAd = null;
    }

    /**
     * True only when the first item's RST is exactly "img" and its RS is non-empty.
     */
    private boolean hasImageAd(AdInfo adInfo) {
        if (adInfo != null) {
            List<AdItem> adList = adInfo.VAL;
            if (adList != null && !adList.isEmpty()) {
                AdItem ad = adList.get(0);
                if ("img".equals(ad.RST) && !TextUtils.isEmpty(ad.RS)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

}
