/*
 * Shows a short cellular-data tip when the flow request event arrives. The tip shows at once if
 * the player is playing; otherwise it waits until the real video starts. A new request cancels any
 * waiting tip and hides the view. showTip estimates the data, in MB, that the rest of the stream
 * will use, and builds HTML text that differs between full-screen and small player. It logs an
 * analytics event, passes the text to tipView and hides the tip again after three seconds on the
 * main thread.
 */
package com.youku.player2.plugin.player3gTip;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;

import com.youku.analytics.AnalyticsTracker;
import com.youku.kubus.Event;
import com.youku.kubus.Response;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.do_.util.Logger;
import com.youku.playerservice.Player;

import java.util.HashMap;
import java.util.Map;

public class Play3gDataTipPlugin extends AbsPlugin implements Play3gTipApi {
    private Player player;
    /**
     * Set when a show request arrives while the player is not playing. onRealVideoStart consumes
     * it, and every new request clears it, so a waiting tip never carries over to the next video.
     */
    private boolean pendingShow = false;
    /**
     * Bound to the main looper so the auto-hide runnable posted in showTip touches the view on the
     * UI thread. showTip clears this queue before each post.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    Play3gTipView tipView;

    public Play3gDataTipPlugin(PlayerContext playerContext, PluginConfig config) {
        super(playerContext, config);
        tipView = new Play3gTipLayer(playerContext.getContext(), playerContext.getLayerManager(), mLayerId);
        tipView.setPresenter(this);
        player = playerContext.getPlayer();
        // tipView and player are assigned before registering, so the @Subscribe handlers below
        // find them set when bus events arrive.
        playerContext.getEventBus().register(this);
        mAttachToParent = true;
    }

    @Subscribe(eventType = {"kubus://player/notification/on_new_request"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onNewRequest(Event event) {
        // A tip waiting for the previous video is dropped here, and any visible tip is hidden,
        // before the new request plays.
        pendingShow = false;
        if (tipView != null) {
            tipView.hide();
        }
    }

    @Subscribe(eventType = {"kubus://player/notification/on_real_video_start"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onRealVideoStart(Event event) {
        // Shows only once: the flag is cleared after showing, so later start notifications for the
        // same request do nothing.
        if (pendingShow) {
            Logger.logDebug("Play3gDataTipPlugin", "show3gDataTip");
            showTip();
            pendingShow = false;
        }
    }

    @Subscribe(eventType = {"kubus://flow/request/show_3g_data_tip"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void show3gDataTip(Event event) {
        Logger.logDebug("Play3gDataTipPlugin", "tend to show3gDataTip");
        // Shows at once only while playing. Otherwise, including when player is null, it sets
        // pendingShow and waits. For example, a request made during loading waits for
        // on_real_video_start.
        if (player != null && player.isPlaying()) {
            showTip();
        } else {
            pendingShow = true;
        }
    }

    private void showTip() {
        // When the quality is 99 and the change-quality tip reports showing, nothing is shown and
        // nothing is tracked.
        if ((player.getVideoInfo().getQuality() == 99)
                && isChangeQualityTipShowing()) {
            return;
        }

        int currentQuality = player.getVideoInfo().getQuality();
        int progress = player.getVideoInfo().getProgress();
        int duration = player.getVideoInfo().getDurationMs();
        long sizeCurrent = 0;
        if (player.getVideoInfo().getCurrentBitStream() != null) {
            sizeCurrent = player.getVideoInfo().getCurrentBitStream().getSize();
        }

        // sizeLeft below scales the stream size by the unplayed share and converts bytes to MB. For
        // example, size 104857600, duration 600000 and progress 300000 give 100 * 0.5 = 50, shown
        // as "50M".
        Logger.logDebug("Play3gDataTipPlugin", "show3gDataTip currentQuality="+currentQuality+" progress="+progress+" duration="+duration+" sizeCurrent="+sizeCurrent);

        // 剩余播放时长对应的预计流量（MB）
        float sizeLeft = (sizeCurrent * (duration - progress) * 1.0f) / duration / 1024f / 1024f;
        Spanned spanned = null;
        // The full-screen text is wrapped in <big> and tracked under the fullplayer spm. The
        // small-player branch uses the same wording without <big> and tracks under the smallplayer
        // spm.
        if (ModeManager.isFullScreen(mPlayerContext)) {
            // sizeLeft is 0 when there is no current bit stream or nothing is left to play, and then the
            // text carries no amount.
            if (sizeLeft > 0) {
                spanned = Html.fromHtml("<big>正在使用移动流量,当前视频消耗<font color=#2692ff>" + Player3gUtil.formatTraffic(sizeLeft) + "M</font></big>");
            } else {
                spanned = Html.fromHtml("正在使用移动流量观看");
            }
            trackCellularToast("a2h08.8165823.fullplayer.cellular_toast", "ShowContent", spanned.toString());
        } else {
            if (sizeLeft > 0) {
                spanned = Html.fromHtml("正在使用移动流量,当前视频消耗<font color=#2692ff>" + Player3gUtil.formatTraffic(sizeLeft) + "M</font>");
            } else {
                spanned = Html.fromHtml("正在使用移动流量观看");
            }
            trackCellularToast("a2h08.8165823.smallplayer.cellular_toast", "ShowContent", spanned.toString());
        }
        tipView.showTip(spanned, ModeManager.isFullScreen(mPlayerContext));
        // The handler runs on the main looper, so the tip is hidden 3000 ms after showing; an
        // earlier tip's hide is dropped first.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.hide();
            }
        }, 3000);
    }

    /**
     * Sends a custom analytics event built from the spm, the plain text of the tip, and the
     * current video's vid and show id. Nothing is sent when there is no player or no video info.
     */
    private void trackCellularToast(String spm,String action,String object_case) {
        if (player != null && player.getVideoInfo() != null) {
            Map<String, String> tp = new HashMap<String, String>();
            tp.put("spm", spm);
            tp.put("object_case", object_case);
            tp.put("vid", player.getVideoInfo().getVid());
            tp.put("showid", player.getVideoInfo().getShowEncodeId());
            AnalyticsTracker.trackCustomEvent("page_playpage", 2201, action, "", "", tp);
        }
    }

    /**
     * Asks the bus synchronously whether the change-quality tip is showing. Only a 200 response is
     * read. Any exception from the request or from the Boolean cast is printed and treated as
     * false.
     */
    public boolean isChangeQualityTipShowing() {
        Event event = new Event("kubus://audio/request/is_showing_change_quality_tip");
        try {
            Response response = mPlayerContext.getEventBus().request(event, null);
            if (response.code == 200) {
                return (Boolean) response.body;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
