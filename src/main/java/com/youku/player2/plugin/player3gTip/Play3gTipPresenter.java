package com.youku.player2.plugin.player3gTip;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.player2.plugin.player3gTip.contract.Tip3gPresenter;
import com.youku.playerservice.data.VideoPlayInfo;

/**
 * Plugin of the tip that holds playing on mobile data. Its strategy runs among the player's start
 * steps and asks for the tip; continue lets the held start go on, with the traffic toast once
 * the video plays, and back leaves like the top bar's back button.
 */
public class Play3gTipPresenter extends AbsPlugin implements Tip3gPresenter {
    private final Play3gTipLazyView tipView;
    private final Play3gStrategy strategy;

    public Play3gTipPresenter(PlayerContext playerContext, PluginConfig config) {
        super(playerContext, config);
        tipView = new Play3gTipLazyView(mContext, playerContext.getLayerManager(), mLayerId);
        tipView.setPresenter(this);
        strategy = new Play3gStrategy(playerContext);
        playerContext.getPlayer().addStartTask(strategy);
        playerContext.getEventBus().register(this);
    }

    /** The button offers the whole stream's size in MB. */
    @Subscribe(eventType = {"kubus://flow/request/play_3g_tip_pengding_start"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onPlayTipPending(Event event) {
        VideoPlayInfo info = mPlayerContext.getPlayer().getVideoInfo();
        tipView.show();
        tipView.showFreeFlowTip(info.getCurrentBitStream() == null ? 0 : info.getCurrentBitStream().getSize() / 1024f / 1024f,
                info.getQuality(), true);
        tipView.showBackButton();
    }

    @Override
    public void onWatchClick(String text) {
        tipView.hide();
        strategy.continuePlay();
        mPlayerContext.getEventBus().post(new Event("kubus://flow/request/show_3g_data_tip"));
    }

    @Override
    public void onBackClick() {
        mPlayerContext.getEventBus().post(new Event("kubus://button/back/"));
    }

    @Override
    public void onFreeFlowTipShown(String text, Object extra) {
        // the label shows as given
    }
}
