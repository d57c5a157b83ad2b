/*
 * Holds the detail callbacks that PlayerListener gives empty bodies, so its subclasses override
 * only what they follow. Here all are abstract, so a direct implementer must supply each one.
 */
package com.youku.playerservice;

/**
 * Network and decoder details that a player reports alongside its playback events.
 */
public interface PlayerInfoListener {
    /**
     * ConnectionListenerAdapter hands the native connection time to a service method of this name.
     */
    void onVideoConnectDelay(int delay);
    void onAdConnectDelay(int delay);
    void onVideo302Delay(int delay);
    void onAd302Delay(int delay);
    void onIsInitial(int isInitial);
    void onDropVideoFrames(int droppedFrames);
    void onVideoRealIpUpdate(int ip, int index);
    void onStartLoading(Object extras);
    void onVideoIndexUpdate(int changedIndex, int allSegmentCount);
    void onReceivePlayByPreload(String prevId);
    void onVideoCurrentIndexUpdate(int currentIndex);
    void onCdnSwitch();
    void onCpuUsage(int cpuUsage);
    void onInfo(int type, int arg0, int arg1, Object extras, long playPosition);
}
