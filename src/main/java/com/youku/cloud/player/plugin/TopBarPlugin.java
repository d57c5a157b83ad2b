/*
 * Runs the player's top bar. It feeds TopBarView its title, speed text and quality text and reacts
 * to player events. Button presses come back from the view: back and quality clicks are posted to
 * the event bus, and speed clicks change the player's rate directly. The speed control is shown
 * only on devices with 3 or 4 GB of RAM, as reported by MediaPlayerProxy, or whose model is in a
 * fixed list.
 */
package com.youku.cloud.player.plugin;

import android.os.Build;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.oneplayer.view.OnInflateListener;
import com.youku.player2.plugin.changequality.QualityTextUtil;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.uplayer.MediaPlayerProxy;

import java.util.Arrays;
import java.util.Map;

public class TopBarPlugin extends AbsPlugin implements OnInflateListener {

    private TopBarView topBarView;
    /**
     * Compared with Build.MODEL by exact, case-sensitive string equality.
     */
    private String[] deviceModels = {"SM-G9200", "vivo X7",
            "HUAWEI NXT-TL00", "OPPO R9sk","NX563J", "OPPO R7sm",
            "OPPO R9s Plus", "vivo X9Plus","MI 5","MHA-AL00","PRO 6 Plus","ONEPLUS A5000"
    };

    public TopBarPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
        topBarView = new TopBarView(playerContext.getContext(), playerContext.getLayerManager(), pluginConfig.getName());
        topBarView.setPlugin(this);
        topBarView.setOnInflateListener(this);
        playerContext.getEventBus().register(this);
        mAttachToParent = true;
    }

    public void onBackClicked() {
        mPlayerContext.getEventBus().post(new Event("kubus://button/back/"));
    }

    @Override
    public void onInflate() {
        topBarView.setTitle(getPlayerContext().getPlayer().getVideoPlayInfo().getVideoTitle());
        // Play mode 2 disables the quality button. The refreshes follow because the view's text
        // fields exist only after inflation.
        boolean onlyVideoPlugin = getPlayerContext().getPlayer().getPlayParams().getPlayMode() == 2;
        topBarView.setQualityEnabled(!onlyVideoPlugin);
        refreshSpeedText();
        refreshQualityText();
    }

    @Subscribe(eventType = "kubus://player/notification/on_get_video_info_success", threadMode = ThreadMode.POSTING, priority = 1)
    public void onGetVideoInfoSuccess(Event event) {
        // Expects a map holding a VideoPlayInfo under "video_url_info". A missing entry makes
        // getVideoTitle throw.
        Map<String, Object> map = (Map<String, Object>) event.data;
        VideoPlayInfo videoPlayInfo = (VideoPlayInfo) map.get("video_url_info");
        String title = videoPlayInfo.getVideoTitle();
        topBarView.setTitle(title);
    }

    @Subscribe(eventType = {"kubus://player/notification/notify_control_show_change",
            "kubus://player/notification/notify_control_bottom_show_change"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onControlShowChange(Event event) {
        // Unboxes the payload, so the event must carry a non-null Boolean.
        boolean showTopBar = (boolean) event.data;
        if (showTopBar) {
            topBarView.show();
        } else {
            topBarView.hide();
        }
    }

    /**
     * Delivered on the main thread because the handler changes view visibility.
     */
    @Subscribe(eventType = {"kubus://player/notification/button/visibility/"}, threadMode = ThreadMode.MAIN, priority = 1)
    public void onButtonVisibilityChanged(Event event) {
        topBarView.updateBackButton();
    }

    // 1.0 -> 1.2 -> 1.5 -> 1.0
    public void toggleSpeed() {
        double curSpeed = getPlayerContext().getPlayer().getPlaySpeed();
        double newSpeed;
        // A speed of 0 counts as 1. Exact comparison works because the player is only given these
        // same literals. Any other speed, such as 2.0, is set back unchanged.
        if (curSpeed == 1 || curSpeed == 0) {
            newSpeed = 1.2;
        } else if (curSpeed == 1.2) {
            newSpeed = 1.5;
        } else if (curSpeed == 1.5) {
            newSpeed = 1;
        } else {
            newSpeed = curSpeed;
        }
        getPlayerContext().getPlayer().setPlaySpeed(newSpeed);
        refreshSpeedText();
    }

    public void onQualityClicked() {
        getPlayerContext().getEventBus().post(new Event("kubus://function/notification/change_quality_show"));
    }

    public void refreshSpeedText() {
        boolean shouldShow = isSpecialDevice();
        topBarView.setSpeedVisible(shouldShow);
        if (shouldShow) {
            double speed = getPlayerContext().getPlayer().getPlaySpeed();
            // 0.0 shows the generic speed label. Other values print via Double concatenation, so
            // 1.2 shows "1.2X" and 1 shows "1.0X".
            if (speed == 0.0d) {
                topBarView.setSpeedText("倍速");
            } else {
                topBarView.setSpeedText((getPlayerContext().getPlayer().getPlaySpeed() + "") + "X");
            }
        }
    }

    private void refreshQualityText() {
        int quality = getPlayerContext().getPlayer().getVideoPlayInfo().getQuality();
        String text = QualityTextUtil.getQualityText(quality);
        topBarView.setQualityText(text);
    }

    public boolean isSpecialDevice() {
        try {
            // The RAM checks run first. Any exception during detection counts as not special and
            // hides the speed control.
            if (MediaPlayerProxy.is3GRAM() || MediaPlayerProxy.is4GRAM()) {
                return true;
            } else {
                return Arrays.asList(deviceModels).contains(Build.MODEL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Subscribe(eventType = "kubus://player/notification/on_quality_change_success", threadMode = ThreadMode.POSTING, priority = 1)
    public void onQualityChangeSuccess(Event event) {
        refreshQualityText();
    }

}
