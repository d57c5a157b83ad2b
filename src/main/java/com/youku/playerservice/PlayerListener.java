package com.youku.playerservice;

import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.error.PlayerError;

/**
 * A listener of both a player's playback events and its info (Player.addListener and
 * addStatsListener), which overrides only what it follows; and of the turns only a tracking
 * listener takes.
 */
public abstract class PlayerListener implements PlayEventListener, PlayerInfoListener {
    @Override public void onVideoConnectDelay(int delay) {}
    @Override public void onAdConnectDelay(int delay) {}
    @Override public void onVideo302Delay(int delay) {}
    @Override public void onAd302Delay(int delay) {}
    @Override public void onIsInitial(int isInitial) {}
    @Override public void onDropVideoFrames(int droppedFrames) {}
    @Override public void onVideoRealIpUpdate(int ip, int index) {}
    @Override public void onStartLoading(Object extras) {}
    @Override public void onVideoIndexUpdate(int changedIndex, int allSegmentCount) {}
    @Override public void onReceivePlayByPreload(String prevId) {}
    @Override public void onVideoCurrentIndexUpdate(int currentIndex) {}
    @Override public void onCdnSwitch() {}
    @Override public void onCpuUsage(int cpuUsage) {}
    @Override public void onInfo(int type, int arg0, int arg1, Object extras, long playPosition) {}

    /** A stop ends in onStopped. */
    @Override
    public void onStop() {
        onStopped();
    }

    /** A destroyed player is released for good (release alone may precede a replay). */
    @Override
    public void onDestroy() {
        onRelease();
    }

    public void onStopped() {}
    public void onPlayStart() {}
    public void onPlayEnd() {}
    public void onNewRequest(PlayerParams params) {}
    public void onStreamChanged(VideoPlayInfo newPlayInfo) {}
    public void onErrorInfo(PlayerError error) {}
}
