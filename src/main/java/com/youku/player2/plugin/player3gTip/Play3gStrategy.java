/*
 * Decides whether playback may go on over a mobile network, acting as an interceptor on the
 * player's start chain. intercept stores the chain, then either proceeds or holds it. While held,
 * it posts an event to show a pending tip, or an event for one of the free-flow cases.
 * continuePlay later resumes the held chain once, or starts the player directly. A connectivity
 * receiver, registered in the constructor and removed on player destroy, re-runs the check when
 * the device switches to mobile data. changeVideoQuality re-runs it after a quality change. The
 * held chain and isNoAd are reset on every new request.
 */
package com.youku.player2.plugin.player3gTip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.api.IPlayerService;
import com.youku.do_.util.Logger;
import com.youku.player2.data.YoukuVideoInfo;
import com.youku.player2.plugin.changequality.VideoQualityManager;
import com.youku.playerservice.Interceptor;
import com.youku.playerservice.InterceptorChain;
import com.youku.playerservice.Player;

import java.util.HashMap;

public class Play3gStrategy  implements IPlayerService, Interceptor<Void> {
    /**
     * Chain held while the mobile-data decision is pending. continuePlay proceeds it once and
     * nulls it, and onNewRequest drops it.
     */
    private InterceptorChain interceptCallback;
    Player player;
    private Context context;
    private Activity activity;
    /**
     * False from each new request until the real video starts. replayForUps sends it as is_no_ad.
     */
    private boolean isNoAd = false;
    final PlayerContext playerContext;

    public Play3gStrategy(PlayerContext  playerContext) {
        this.activity = playerContext.getActivity();
        this.context = playerContext.getContext();
        this.player = playerContext.getPlayer();
        this.playerContext = playerContext;
        this.playerContext.getEventBus().register(this);
        // The free-flow state is initialised with the application before the receiver is
        // registered, and the receiver path (tryPendingPlay) reads that state.
        FreeFlowManager.getInstance().init(playerContext.getActivity().getApplication());
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (activity != null) {
            // Registered only when there is an activity. unregisterNetworkReceiver applies the
            // same check, so it skips in the same case.
            activity.registerReceiver(networkReceiver, intentFilter);
        }
    }

    private void unregisterNetworkReceiver() {
        if (activity != null) {
            activity.unregisterReceiver(networkReceiver);
        }
    }

    @Subscribe(eventType = {"kubus://player/notification/on_new_request"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onNewRequest(Event event) {
        interceptCallback = null;
        isNoAd = false;
    }

    public void changeVideoQuality(int dstStage) {
        // A dstStage of -1, or one equal to the current quality, changes nothing and goes straight
        // to continuePlay. For example, asking for 2 while on 1 changes the quality first.
        if (dstStage != -1 && dstStage != player.getVideoInfo().getQuality()) {
            Logger.logDebug("Player3gStrategy", "changeVideoQuality");
            VideoQualityManager qualityManager = (VideoQualityManager) playerContext.getService("video_quality_manager");
            if (qualityManager != null) {
                qualityManager.changeQuality(dstStage);
            }
            //如果在3g环境下，采取策略
            if (is3GInterrupt()) {
                // shouldPauseFor3g may itself post the unicom event or trigger a replay. A false
                // result returns without continuing; a true result falls through to continuePlay.
                if (!shouldPauseFor3g()) {
                    //没有被拦截，采取切码流后的方案
                    return;
                }
            }
        }
        continuePlay();
    }

    public void continuePlay() {
        Logger.logDebug("Player3gStrategy", "continuePlay");
        // Resuming the held chain is preferred, so the intercepted request completes. With no
        // chain held, the player is started directly.
        if (interceptCallback != null) {
            interceptCallback.proceed();
            interceptCallback = null;
        } else {
            player.start();
        }
    }

    @Override
    public void intercept(InterceptorChain<Void> callback) {
        Logger.logDebug("Player3gStrategy", "intercept");
        // The chain is stored before any branch so continuePlay can resume it later. The
        // no-free-flow, mobile and unicom branches leave it held.
        interceptCallback = callback;

        if (is3GInterrupt()) {
            Logger.logDebug("Player3gStrategy", "intercept, localInterruptCondition");

            boolean chinaUnicomFreeFlow = Player3gUtil.isChinaUnicomFreeFlow();
            boolean chinaMobileFreeFlow = Player3gUtil.isChinaMobileFreeFlow(context);
            boolean chinaTelecomFreeFlow = Player3gUtil.isChinaTelecomFreeFlow(context);
            // With no free flow at all, the pending-tip event is posted and the chain stays held.
            if (!chinaUnicomFreeFlow && !chinaMobileFreeFlow && !chinaTelecomFreeFlow) {
                Logger.logDebug("Player3gStrategy", "intercept, meet3gInterruptCondition");
                postPlayTipPending();
                Logger.logDebug("Player3gStrategy", "intercept, meet3gInterruptCondition done");
            } else {
                // The checks run in the order mobile, telecom, unicom, so when several hold, only
                // the first match acts. Only the telecom branch proceeds the chain at once.
                if (chinaMobileFreeFlow) {
                    Logger.logDebug("Player3gStrategy", "intercept chinaMobileFreeFlow");
                    playerContext.getEventBus().post(new Event("kubus://flow/request/china_mobile_pengding_start"));
                    Logger.logDebug("Player3gStrategy", "intercept chinaMobileFreeFlow done");
                } else if (chinaTelecomFreeFlow) {
                    Logger.logDebug("Player3gStrategy", "intercept ChinaTelecomFreeFlow");
                    callback.proceed();
                } else if (chinaUnicomFreeFlow) {
                    Logger.logDebug("Player3gStrategy", "intercept, chinaUnicomFreeFlow");
                    playerContext.getEventBus().post(new Event("kubus://flow/request/china_unicom_pengding_start"));
                    Logger.logDebug("Player3gStrategy", "intercept, chinaUnicomFreeFlow done");
                }
            }
        } else {
            // Not interrupted (no network, wifi, a cached video, or a download with time left), so
            // playback proceeds at once.
            callback.proceed();
        }
    }

    private void replayForUps() {
        Logger.logDebug("Player3gStrategy", "replayForUPS");

        // The position is read before stop so the replay event can resume there. is_no_ad carries
        // isNoAd for the current request.
        int time = player.getCurrentPosition();
        player.stop();
        Event event = new Event("kubus://player/request/request_player_replay");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("time", time);
        data.put("is_no_ad", isNoAd);
        event.data = data;
        playerContext.getEventBus().post(event);
        Logger.logDebug("Player3gStrategy", "replayForUPS done");
    }

    //显示3g流量限制提示
    final void tryPendingPlay() {
        // Only the no-free-flow outcome posts the pending tip here. The other outcomes already
        // posted their event or replayed inside shouldPauseFor3g.
        if (shouldPauseFor3g()) {
            postPlayTipPending();
        }
    }

    private void postPlayTipPending() {
        playerContext.getEventBus().post(new Event("kubus://flow/request/play_3g_tip_pengding_start"));
    }

    @Subscribe(eventType = {"kubus://player/notification/on_player_destroy"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onDestroy(Event event) {
        Logger.logDebug("Player3gStrategy", "onDestroy");
        release();
    }

    public void release() {
        unregisterNetworkReceiver();
    }

    private boolean shouldPauseFor3g() {
        // The returned canPlay is true only when interrupted with no free flow of any kind. The
        // Wo/Changshi check runs before the three carrier checks, so it takes priority when both
        // apply. Free-flow cases return false after posting or replaying.
        boolean canPlay = false;
        if (is3GInterrupt()) {
            if (Player3gUtil.isUnicomWoOrChangshiFreeFlow()) {
                playerContext.getEventBus().post(new Event("kubus://flow/request/china_unicom_pengding_start"));
            } else if (Player3gUtil.isChinaUnicomFreeFlow() || Player3gUtil.isChinaMobileFreeFlow(context) || Player3gUtil.isChinaTelecomFreeFlow(context)) {
                replayForUps();
            } else {
                canPlay = true;
            }

        }
        return canPlay;
    }

    @Subscribe(eventType = {"kubus://player/notification/on_real_video_start"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onRealVideoStart(Event event) {
        // Stays true until the next new request, so a replay after this point sends is_no_ad as
        // true.
        isNoAd = true;
    }

    public boolean is3GInterrupt() {
        boolean interrupt = false;
        YoukuVideoInfo videoInfo = Player3gUtil.getVideoInfo(playerContext);
        Logger.logDebug("Player3gStrategy", "is3GInterrupt iscached" + "：" + videoInfo.getPlayVideoInfo().isCached());
        Logger.logDebug("Player3gStrategy", "is3GInterrupt isdownloading" + "：" + videoInfo.getPlayVideoInfo().isDownloading());
        // A download with more than a second left is never interrupted. Otherwise only a connected
        // non-wifi network interrupts, and then only for a video that is uncached or still
        // downloading. For example, a download at progress 59500 of 60000 falls through and, on
        // mobile data, interrupts.
        if (videoInfo.getPlayVideoInfo().isDownloading() && hasOverOneSecondLeft()) {
            //下载播放
            Logger.logDebug("Player3gStrategy", "is3GInterrupt: play download");
        } else {
            if (!Player3gUtil.isNetworkAvailable(context)) {
                //没有网络时
            } else if (Player3gUtil.isWifiConnected(context)) {
                //wifi环境
            } else {
                //移动网络环境，非缓存视频或正在下载的视频需要拦截
                if ((!videoInfo.getPlayVideoInfo().isCached())
                        || videoInfo.getPlayVideoInfo().isDownloading()) {
                    interrupt = true;
                }
            }
        }
        return interrupt;
    }

    private boolean hasOverOneSecondLeft() {
        // Compares the player's progress with the duration fetched over the bus. For example, with
        // a duration of 60000, progress 58999 gives true and 59000 gives false.
        return player.getVideoInfo().getProgress() < Player3gUtil.getVideoInfo(playerContext).getDuration() - 1000;
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Acts only when some network is connected and the active one is not wifi, that
                // is, after a switch onto mobile data. It then re-checks whether the pending tip
                // must be posted.
                if (Player3gUtil.isNetworkAvailable(context)) {
                    if (!Player3gUtil.isWifiConnected(context)) {
                        tryPendingPlay();
                    }
                }
            }
        }
    };
}
