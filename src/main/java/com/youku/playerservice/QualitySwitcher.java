/*
 * Changes the playback quality of a PlayerService. changeVideoQuality first points the play info
 * at the bit stream that matches the target quality on the current line. It then either restarts
 * playback or takes a smooth path, reporting the choice through notifyQualityEvent with 1 for a
 * restart and 2 for the smooth path. Manual requests always restart; automatic ones restart only
 * for certain player states or format values.
 */
package com.youku.playerservice;

import android.text.TextUtils;

import com.youku.do_.util.Logger;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.util.ListUtil;
import com.youku.uplayer.LogTag;

import java.util.List;

public class QualitySwitcher {
    private PlayerService player;

    public QualitySwitcher(PlayerService player){
        this.player = player;
    }

    /**
     * 选择当前 stream
     */
    public int selectStream(int nCurrentStream, int nTargetStream) {
        // When the qualities match nothing is changed, but the target is still returned.
        if (nCurrentStream == nTargetStream) {
            Logger.logInfo(LogTag.TAG_PLAYER, "current = changeTo = " + nCurrentStream
                    + " ,return");
        } else {

            List<BitStream> bitStreamList =  player.getPlayInfo().getBitStreams();
            BitStream bitStream = player.getPlayInfo().getCurrentBitStream();

            if (bitStream != null && !ListUtil.isEmpty(bitStreamList)){

                for (BitStream b : bitStreamList) {
                    if (b != null && b.getQuality() == nTargetStream) {
                        // A stream is taken only if its quality matches and its line name equals
                        // the current one, so a quality change never switches lines. If none
                        // matches, the current bit stream stays.
                        if (b.getLineName().equals(bitStream.getLineName())) {
                            player.getPlayInfo().setBitStream(b);
                            break;
                        }
                    }
                }
            }

        }
        // Returns the target whether or not a matching stream was found, so the return value does
        // not show whether the switch happened.
        return nTargetStream;
    }

    public void changeVideoQuality(int nTargetStreamType, boolean isFromAuto) {
        int nCurrentStreamType = player.getPlayInfo().getCurrentFormat();

        selectStream(nCurrentStreamType, nTargetStreamType);

        // Manual changes restart here and go no further; automatic ones take the state check below.
        if(!isFromAuto)
        {
            restartWithQuality(nTargetStreamType);
            player.notifyQualityEvent(1, nCurrentStreamType, nTargetStreamType);
            return;
        }

        // Any of these states or formats forces a restart; otherwise the smooth path runs.
        if (player.getPlayerState() == 2
                || player.getPlayerState() == 9
                || player.getPlayerState() == 4
                || player.getPlayerState() == 10
                || player.getPlayerState() == 11
                || nTargetStreamType == 9
                || nTargetStreamType == 99
                || nCurrentStreamType == 9 ) {

            restartWithQuality(nTargetStreamType);
            player.notifyQualityEvent(1, nCurrentStreamType, nTargetStreamType);
        }
        else
        {
            // Here the event is sent before the switch starts, while the restart paths send it
            // after resetState.
            player.notifyQualityEvent(2, nCurrentStreamType, nTargetStreamType);
            switchQualitySmooth(nTargetStreamType);
        }
    }

    public void restartWithQuality(int nTargetStreamType)
    {
        Logger.logDebug(LogTag.TAG_PLAYER, "changeVideoQualityByRestart:" + nTargetStreamType);
        // A prepared media player is stopped and one still loading is cancelled; resetState
        // follows in both cases.
        if(player.isMediaPlayerPrepared())
        {
            player.stopPlayback();
        }else{
            player.cancelLoading();
        }
        player.resetState();

    }
    public void switchQualitySmooth(int nTargetStreamType)
    {
        Logger.logDebug(LogTag.TAG_PLAYER, "changeVideoQualitySmooth:" + nTargetStreamType);
        if (player.getPlayInfo() != null
                && player.getPlayInfo().getDrmKey()!=null ) {
            String drmString = player.getPlayInfo().getDrmKey();
            if (!TextUtils.isEmpty(drmString)){
                player.setPlayerOption(11, drmString);
            }
        }
        player.dispatchSeekStart();
    }

}
