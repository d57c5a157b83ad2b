/*
 * Holds the video's start until the pre-roll ad answer is in, then either shows the ad with a
 * countdown or lets the video go at once. onNewRequest resets all state and sends the request.
 * intercept and onAdInfoReceived can arrive in either order, and whichever comes second calls
 * playAd. The tick runnable counts down on the main thread and finally resumes the held chain
 * through startVideo, the only place that proceeds it.
 */
package com.youku.cloud.player.plugin;

import android.os.Handler;
import android.os.Looper;

import com.youku.cloud.base.AdRequester;
import com.youku.cloud.module.AdInfo;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.playerservice.Interceptor;
import com.youku.playerservice.InterceptorChain;
import com.youku.playerservice.PlayerParams;

/**
 * The ad before the video, on its own layer: each request asks the ad server for position 7 and
 * keeps the answer in the cache; once the video's info is in, its start waits for that answer, and
 * an ad in it shows with its seconds counting down before the video plays.
 */
public class AdvertisementPlugin extends AbsPlugin implements Interceptor<Void> {

    private final AdPreView adView;
    /**
     * This uses the main looper, so the countdown ticks and the view changes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInfo adCache;
    private int currentAdIndex;
    /**
     * This is true from a request until its answer. An answer that arrives while it is false, for
     * example after the destroy event, is dropped.
     */
    private boolean requesting;
    /** The video's start, held while the ad is asked for or shown. */
    private InterceptorChain<Void> start;
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With AL of 3, the view shows 3, then 2 after one second and 1 after two. At three
            // seconds the ad hides and the video starts.
            if (--seconds > 0) {
                adView.setCountdown(seconds);
                handler.postDelayed(this, 1000);
            } else {
                adView.hide();
                startVideo();
            }
        }
    };

    public AdvertisementPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
        adView = new AdPreView(playerContext.getActivity(), playerContext.getLayerManager(), pluginConfig.getName());
        adView.setPlugin(this);
        playerContext.getEventBus().register(this);
        // Registering as a prepared task is what routes the video's start through intercept.
        playerContext.getPlayer().addOnPreparedTask(this);
    }

    public AdInfo getAdCache() {
        return adCache;
    }

    public int getCurrentAdIndex() {
        return currentAdIndex;
    }

    @Subscribe(eventType = {"kubus://player/notification/on_new_request",
            "kubus://activity/notification/on_activity_destroy"})
    public void onNewRequest(Event event) {
        // Stops any running countdown and clears the cached answer and any held start, so nothing
        // from the previous video can start the next one.
        handler.removeCallbacks(tick);
        adView.hide();
        adCache = null;
        start = null;
        // An event whose data is not PlayerParams, such as the destroy notice, sends no request. A
        // later intercept then proceeds at once.
        requesting = event.data instanceof PlayerParams;
        if (requesting) {
            PlayerParams params = (PlayerParams) event.data;
            AdRequester.requestAd(mContext, params.vid, params.streamType, ModeManager.isFullScreen(mPlayerContext), 7, new AdInfoCallback(this));
        }
    }

    final void onAdInfoReceived(AdInfo info) {
        if (requesting) {
            requesting = false;
            adCache = info;
            // If the start is not held yet, intercept plays the ad when it arrives.
            if (start != null) {
                playAd();
            }
        }
    }

    @Override
    public void intercept(InterceptorChain<Void> chain) {
        start = chain;
        if (!requesting) {
            playAd();
        }
    }

    private void playAd() {
        currentAdIndex = 0;
        // No answer, an empty ad list, or a first ad whose AL is 0 or less lets the video start at
        // once. Only the first ad is ever shown.
        if (adCache == null || !ValidateUtil.isValid(adCache.VAL) || adCache.VAL.get(0).AL <= 0) {
            startVideo();
            return;
        }
        mPlayerContext.getEventBus().post(new Event("kubus://player/notification/on_ad_play_start"));
        adView.show();
        adView.refreshButtons();
        seconds = adCache.VAL.get(0).AL;
        adView.setCountdown(seconds);
        handler.postDelayed(tick, 1000);
    }

    private void startVideo() {
        InterceptorChain<Void> chain = start;
        // Clearing start before proceeding makes any second call do nothing.
        start = null;
        if (chain != null) {
            chain.proceed();
        }
    }

    public void onBackClicked() {
        mPlayerContext.getEventBus().post(new Event("kubus://button/back/"));
    }

    public void toggleFullscreen() {
        // Asks for mode 0 when in full screen and 1 otherwise. The icon changes only when
        // on_screen_mode_changed comes back.
        int mode = ModeManager.isFullScreen(mPlayerContext) ? 0 : 1;
        mPlayerContext.getEventBus().post(new Event("kubus://player/request/screen_mode_change", mode));
    }

    @Subscribe(eventType = "kubus://player/notification/on_screen_mode_changed")
    public void onScreenModeChanged(Event event) {
        // Mode 0 is the small screen, so it gets the icon for going full screen.
        if ((Integer) event.data == 0) {
            adView.setFullScreenIcon();
        } else {
            adView.setSmallScreenIcon();
        }
    }
}
