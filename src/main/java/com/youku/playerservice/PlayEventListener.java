package com.youku.playerservice;

import android.media.MediaPlayer;

import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.error.PlayError;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnScreenShotFinishListener;

/**
 * Playback events of a player. Every callback does nothing unless overridden, so a listener
 * overrides only what it follows. The ad callbacks return whether the event was consumed.
 */
public interface PlayEventListener extends OnCombineVideoListener, OnScreenShotFinishListener {
    default void onPlayRequest(PlayerParams playerParams) {}
    default void onGetVideoInfoSuccess(VideoPlayInfo videoPlayInfo) {}
    default void onGetVideoInfoFailed(PlayError error) {}
    default void onPreparing() {}
    default void onPrepared(MediaPlayer mp) {}
    default void onStart() {}
    default void onRealVideoStart() {}
    default void onPause() {}
    default void onStop() {}
    default void onRelease() {}
    default void onReplay() {}
    default void onDestroy() {}
    default void onCompletion(MediaPlayer mp) {}
    default void onRealVideoCompletion() {}
    default void onCurrentPositionUpdate(int position, int duration) {}
    default void onBufferingUpdate(MediaPlayer mp, int percent) {}
    default void onSeekComplete(MediaPlayer mp) {}
    default void onStartLoading() {}
    default void onEndLoading(Object extras) {}
    default void onNoTrackStartLoading() {}
    default void onNoTrackEndLoading() {}
    default boolean onError(MediaPlayer mp, int what, int extra) { return false; }
    default void onError(MediaPlayer mp, int what, int extra, int callId, Object obj) {}
    default void onVideoSizeChanged(MediaPlayer mp, int width, int height) {}
    default void onQualityChangeSuccess() {}
    default void onQualitySmoothChangeFail() {}
    default void onNotifyChangeVideoQuality() {}
    default void onSpeedUpdate(int speed) {}
    default void onNetworkWeak() {}
    default void onNetworkRecovered() {}
    default void onTimeOut() {}
    default void onCountUpdate(int elapsedTime) {}
    default boolean onStartPlayAD(int type) { return false; }
    default boolean onEndPlayAD(int type) { return false; }
    default boolean onStartPlayMidAD(int time) { return false; }
    default boolean onEndPlayMidAD(int time) { return false; }
    default void onLoadingMidADStart() {}
    default boolean onStartPlayPostAD(int type) { return false; }
    default boolean onEndPlayPostAD(int type) { return false; }
    default void onVideoSliceStart(int position, int size) {}
    default void onVideoSliceEnd(int position, int size) {}
    default void onSubtitleUpdate(AssSubtitle subtitle) {}
    default void onFilterUpdate(int filter, int minAlpha, int maxAlpha) {}
    default void onScreenShotFinished() {}
    default void onScreenShotProgress(int progress) {}
    default void onScreenShotError(int errorCode) {}
    default void onPreviewChange(Object url) {}
    default void onPreviewEnd() {}
    default void onCombineProgress(int progress) {}
    default void onCombineVideoFinish() {}
    default void onCombineError(int errorCode) {}
}
