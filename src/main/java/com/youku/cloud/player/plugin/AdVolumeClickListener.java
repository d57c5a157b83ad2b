package com.youku.cloud.player.plugin;

import android.view.View;

/** Selected is sound on (the player's mute mode 1); a click mutes the player (0) or gives it back. */
class AdVolumeClickListener implements View.OnClickListener {
    private final AdPreView view;

    AdVolumeClickListener(AdPreView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        v.setSelected(!v.isSelected());
        view.playerPlugin.getPlayerContext().getPlayer().setMuteMode(v.isSelected() ? 1 : 0);
    }
}
