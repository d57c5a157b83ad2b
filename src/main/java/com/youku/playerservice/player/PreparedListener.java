/*
 * Handles the uplayer proxy's prepared callback, dropping it when the player is idle or stopped.
 * Otherwise it notifies the player's prepared listener, then the uplayer prepared listener if
 * shouldNotifyUplayer allows it, and finally hands the proxy to onPreparedInternal.
 */
package com.youku.playerservice.player;

import com.youku.do_.util.Logger;
import com.youku.playerservice.player.BaseMediaPlayer.STATE;
import com.youku.playerservice.util.DebugLog;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnPreparedListener;

class PreparedListener implements OnPreparedListener {

    final BaseMediaPlayer player;

    PreparedListener(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayerProxy mp) {
        Logger.logDebug(LogTag.TAG_TIME, "BaseMediaPlayer onPrepared");
        // A prepare that lands while idle or stopped is only logged, so no listener and no
        // internal setup run for it.
        if (this.player.state == STATE.IDLE || this.player.state == STATE.STOP) {
            DebugLog.log("onPrepared in wrong state:" + player.state);
            return;
        }

        if (this.player.preparedListener != null) {
            // This listener receives null, not the proxy; only onPreparedInternal below gets mp.
            this.player.preparedListener.onPrepared(null);
        }

        if (this.player.shouldNotifyUplayer()) {
            if (this.player.uplayerPreparedListener != null) {
                this.player.uplayerPreparedListener.OnUplayerPrepared();
            }
        }
        this.player.onPreparedInternal(mp);

        Logger.logDebug(LogTag.TAG_TIME, "BaseMediaPlayer onPrepared done");
    }
}
