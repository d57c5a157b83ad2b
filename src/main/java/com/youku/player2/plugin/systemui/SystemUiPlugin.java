/*
 * Plugin that reacts to player event-bus notifications by setting the system UI visibility flags
 * on its layer's container through a SystemUiView. The constructor looks up the container from the
 * layer manager and builds the view only when the container is found. Every handler dereferences
 * systemUiView without a null check, so the plugin registers on the bus only after the view
 * exists. Screen-mode changes choose between the hide and show flag sets by mode value; the
 * control-visibility, resume and hide notifications apply the show flags only when ModeManager
 * reports a full-screen state.
 */
package com.youku.player2.plugin.systemui;

import android.view.ViewGroup;

import com.alibaba.layermanager.ILMLayerManager;
import com.alibaba.layermanager.exception.LMLayerDataSourceException;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;

public class SystemUiPlugin extends AbsPlugin implements SystemUiPresenter{
    /**
     * Null when the layer or its container could not be resolved; in that case the plugin never
     * registers for events.
     */
    private SystemUiView systemUiView;

    public SystemUiPlugin(PlayerContext playerContext, PluginConfig config) {
        super(playerContext, config);

        ILMLayerManager layerManager = playerContext.getLayerManager();
        if (layerManager != null){
            try {
                // getLayerById may throw LMLayerDataSourceException, which is caught below. The
                // container becomes both this plugin's parent and the view whose flags are
                // changed.
                mLayerContainer = (ViewGroup) layerManager.getLayerById(mLayerId,mContext).getUIContainer();
                if (mLayerContainer != null) {
                    systemUiView = new SystemUiView(mLayerContainer);
                    mAttachToParent = true;
                }
            } catch (LMLayerDataSourceException e) {
                e.printStackTrace();
            }
        }

        // Registered last and only with a view, so no event can arrive while systemUiView is null.
        if (systemUiView != null) {
            playerContext.getEventBus().register(this);
        }
    }

    @Subscribe(eventType = { "kubus://player/notification/on_screen_mode_changed" }, threadMode = ThreadMode.POSTING,priority =  1)
    public void onScreenModeChange(Event event) {
        // event.data is cast straight to Integer, so a payload of another type throws
        // ClassCastException; a null payload is ignored by the check below.
        Integer mode = (Integer) event.data;
        if (mode != null) {
            // Mode 0 applies the hide flag set and modes 1 and 2 apply the show flag set; any
            // other value changes nothing.
            switch (mode) {
                case 0:
                    systemUiView.hideSystemUiView();
                    break;
                case 1:
                case 2:
                    systemUiView.showSystemUi();
                    break;
            }
        }
    }

    /**
     * 控制界面显示状态变化时，全屏下调用showSystemUi
     */
    @Subscribe(eventType = {"kubus://player/notification/notify_control_show_change"}, threadMode = ThreadMode.POSTING,priority =  1)
    public void onControlHide(Event event){
        // Both full-screen variants apply the show flags; outside full screen the event is
        // ignored.
        if(ModeManager.isFullScreen(mPlayerContext) || ModeManager.isVerticalFullScreen(mPlayerContext)){
            systemUiView.showSystemUi();
        }
    }

    /**
     * player 从后台回到前台
     */
    @Subscribe(eventType = {"kubus://activity/notification/on_activity_resume"}, threadMode = ThreadMode.POSTING,priority =  1)
    public void onResume(Event event){
        // Only vertical full screen reapplies the show flags on resume; horizontal full screen is
        // left as it is.
        if (ModeManager.isVerticalFullScreen(mPlayerContext)) {
            systemUiView.showSystemUi();
        }
    }

    /**
     * 常规隐藏systemui
     */
    @Subscribe(eventType = { "kubus://systemui/notification/system_ui_hide" },threadMode = ThreadMode.POSTING,priority = 1)
    public void hideSystemUi(Event event){
        if(ModeManager.isFullScreen(mPlayerContext) || ModeManager.isVerticalFullScreen(mPlayerContext)){
            systemUiView.showSystemUi();
        }
    }
}
