/*
 * Drives one video player session: it turns a play request into video info, hands that info to the
 * wrapped BaseMediaPlayer, and relays the native player's callbacks to registered listeners. Play
 * runs in this order: playVideo stops any old session, then either builds the info from preloaded
 * data or starts a PlayRequest, and the result arrives in onGetVideoInfoSuccess or
 * onGetVideoInfoFailed. The integer fields currentState and targetState are shared by every path,
 * and most methods read them to ignore calls that come in the wrong phase. Start, seek,
 * completion, loading, errors and the request each run as an InterceptorChain: the caller's
 * registered tasks come first and a fixed interceptor comes last. PlayEventListeners get playback
 * events and PlayerInfoListeners get network and diagnostic events.
 */
package com.youku.playerservice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;

import com.ut.device.UTDevice;
import com.youku.do_.util.Logger;
import com.youku.do_.util.NetworkRetryConfig;
import com.youku.do_.util.OrangeConfigProxy;
import com.youku.nativeplayer.NativeLibraryLoader;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.error.PlayerError;
import com.youku.playerservice.player.BaseMediaPlayer;
import com.youku.playerservice.statistics.PlayStatsListener;
import com.youku.playerservice.statistics.report.StatisticsReporter;
import com.youku.playerservice.util.DebugLog;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnScreenShotFinishListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerService implements Player, PlayerInfoListener, PlayEventListener
{

    /**
     * Used as the log tag for the mute and adaptive-speed messages.
     */
    public static String className = PlayerService.class.getSimpleName();

    private Context                  context;
    VideoPlayInfo                    playData;
    PlayStatsListener playStatistics;
    protected PlayerParams           playerParams;
    /**
     * Notified in list order, so a listener added through addPlayEventListenerOnFirst hears each
     * event before the ones added earlier.
     */
    List<PlayEventListener>          playEventListeners = new ArrayList<PlayEventListener>();

    /**
     * Receives the connection-delay, index, CDN, CPU and info callbacks, which playEventListeners
     * never see.
     */
    List<PlayerInfoListener>       networkListeners   = new ArrayList<PlayerInfoListener>();

    private Handler                                             mainHandler;

    /**
     * No dispatch runs these lists directly: each one copies its list and appends its own final
     * interceptor, so the stored lists never grow and tasks added during a chain only affect later
     * dispatches.
     */
    private List<Interceptor<Void>>         onPreparedTasks    = new ArrayList<Interceptor<Void>>();
    private List<Interceptor<Integer>>      seekTasks          = new ArrayList<Interceptor<Integer>>();
    private List<Interceptor<ErrorInfo>> errorTasks         = new ArrayList<Interceptor<ErrorInfo>>();
    private List<Interceptor<ErrorInfo>> networkErrorTasks  = new ArrayList<Interceptor<ErrorInfo>>();
    private List<Interceptor<Void>>         startTasks         = new ArrayList<Interceptor<Void>>();
    private List<Interceptor<Void>>         loadingTasks       = new ArrayList<Interceptor<Void>>();
    private List<Interceptor<Integer>>      seekStartTasks     = new ArrayList<Interceptor<Integer>>();
    private List<Interceptor<PlayerParams>> requestTasks       = new ArrayList<Interceptor<PlayerParams>>();
    private List<Interceptor<Void>>         completionTasks    = new ArrayList<Interceptor<Void>>();
    private QualitySwitcher          qualitySwitcher;

    BaseMediaPlayer               mediaPlayer;

    private List<String> bufferedPaths = null;
    
    
    /**
     * currentState is what the code treats as the present phase, and targetState is the phase
     * onEndLoading returns to once loading ends. startPlayVideo sets both to 1, a successful info
     * fetch sets currentState to 2, a failed one sets both to 3, onRealVideoStart sets both to 6,
     * pause sets both to 9, release sets both to 10 and stop sets both to 11.
     */
    int                          currentState = 0;
    int                          targetState  = 0;
    /**
     * Written only when stop or release runs while currentState is 8: it becomes 1 if a seek was
     * in progress and 2 otherwise. In any other state it keeps its previous value.
     */
    public int                   lastStopState = 0;
    
    private PlayerConfig              playerConfig;
    /**
     * Keyed by integer option ids and pushed whole to the media player in fillPlayParams.
     * ConcurrentHashMap rejects null values, so every value put here must be non-null.
     */
    private Map<Integer, String> playParams      = new ConcurrentHashMap<Integer, String>();
    private Map<String, Object>  extras          = new HashMap<String, Object>();
    protected PlayRequest   requestTask;
    protected PlayRequestFactory    requestFactory;
    /**
     * Cleared at each new play request and set in onRealVideoStart.
     */
    private boolean              realVideoStarted;
    /**
     * A value of 0 means no speed has been applied yet, so onQualityChangeSuccess does not reapply
     * it; see setPlaySpeed for how it leaves 0.
     */
    private double               playSpeed;
    /**
     * While this is true, position updates are dropped. onSeekComplete, onRealVideoStart, stop and
     * release clear it.
     */
    boolean                      seeking;
    private OnCombineVideoListener combineListener;
    private OnScreenShotFinishListener  screenShotListener;

    /**
     * The media player is built, configured and given its listeners before the QualitySwitcher
     * gets this service, so the switcher never sees a half-wired player.
     */
    public PlayerService( Context context, PlayerConfig playerConfig ) {
        this.context = context;
        this.playerConfig = playerConfig;
        this.mainHandler = new Handler( Looper.getMainLooper() );

        this.mediaPlayer = new BaseMediaPlayer();
        mediaPlayer.setPlayerConfig( this.playerConfig );
        // Loads the native library before any listener is set or any playlist builder or player
        // mode is passed to the player.
        NativeLibraryLoader.load( "YoukuNativePlayer", playerConfig.getLibraryPath(), context );
        setupPlayerListeners();
        mediaPlayer.setPlaylistBuilder( new M3u8Generator() );
        mediaPlayer.setPlayerMode( playerConfig.getPlayerMode() );

        qualitySwitcher = new QualitySwitcher( this );
    }
    
    /**
     * Registers this service for almost every native callback. The connection and network-error
     * callbacks go through adapters, and the network-error adapter leads to the five-argument
     * onError.
     */
    private void setupPlayerListeners() {
        this.mediaPlayer.setOnADCountListener( this );
        this.mediaPlayer.setOnADPlayListener( this );
        this.mediaPlayer.setOnBufferingUpdateListener( this );
        this.mediaPlayer.setOnCompletionListener( this );
        this.mediaPlayer.setOnCurrentPositionUpdateListener( this );
        this.mediaPlayer.setOnErrorListener( this );
        this.mediaPlayer.setOnLoadingStatusListener( this );
        this.mediaPlayer.setOnMidADPlayListener( this );
        this.mediaPlayer.setOnLoadingMidADListener( this );
        this.mediaPlayer.setOnPreparedListener( this );
        this.mediaPlayer.setOnQualityChangeListener( this );
        this.mediaPlayer.setOnRealVideoStartListener( this );
        this.mediaPlayer.setOnSeekCompleteListener( this );
        this.mediaPlayer.setOnVideoSizeChangedListener( this );
        this.mediaPlayer.setOnPreparingListener( this );
        this.mediaPlayer.setOnConnectDelayListener( this );
        this.mediaPlayer.setOnConnectionListener( new ConnectionListenerAdapter( this ) );
        this.mediaPlayer.setOnIsInitialListener( this );
        this.mediaPlayer.setOnDropVideoFramesListener( this );
        this.mediaPlayer.setOnVideoRealIpUpdateListener( this );
        this.mediaPlayer.setOnNetworkErrorListener( new NetworkErrorAdapter( this ) );
        this.mediaPlayer.setOnVideoIndexUpdateListener( this );
        this.mediaPlayer.setOnNetworkSpeedListener( this );
        this.mediaPlayer.setOnNetworkStateListener( this );
        this.mediaPlayer.setOnTimeoutListener( this );
        this.mediaPlayer.setOnChangeVideoQualityListener( this );
        this.mediaPlayer.setOnPreloadListener( this );
        this.mediaPlayer.setOnVideoCurrentIndexUpdateListener( this );
        
        this.mediaPlayer.setOnCdnSwitchListener( this );
        
        this.mediaPlayer.setOnNetworkStateListener(this);
        
        this.mediaPlayer.setOnCpuUsageListener(this);
        
        this.mediaPlayer.setOnInfoListener(this);
        
        this.mediaPlayer.setOnNoTrackLoadingListener(this);
        
        this.mediaPlayer.setOnPostADPlayListener(this);
        
        this.mediaPlayer.setOnRealVideoCompletionListener(this);
        
        this.mediaPlayer.setOnVideoSliceListener(this);
        
        this.mediaPlayer.setOnSubtitleListener(this);
    }

    /**
     * Rejects null params or an empty vid before touching any state, then stops the current
     * session so the old player and request are torn down before the new one starts.
     */
    @Override
    public void playVideo( PlayerParams playerParams ) {
        if (playerParams == null || TextUtils.isEmpty(playerParams.vid) ) {
            throw new IllegalArgumentException( "Invalid playVideoInfo" );
        }
        stop();
        startPlayVideo( playerParams );
    }

    /**
     * Resets the timing and stats trackers and the error and started flags, then takes one of two
     * paths: build the info directly from preloaded data, or create and start a network request.
     */
    protected void startPlayVideo( PlayerParams playerParams ) {
        Logger.logDebug( LogTag.TAG_PLAYER, "playVideo:" + playerParams.vid);
        DebugLog.log( "playVideo:" + playerParams.vid );
        PlayTimeTrace.reset();
        com.youku.playerservice.statistics.PlayStatsTracker.reset();
        // Both states become 1 right away, so pause, seek and the guards in stop and release treat
        // the service as still requesting until the info arrives.
        currentState = 1;
        targetState = 1;
        realVideoStarted = false;
        playerError = null;
        this.playerParams = playerParams;

        // Cancels an outstanding request so a late answer for the old video cannot reach
        // onGetVideoInfoSuccess.
        if (requestTask != null) {
            requestTask.cancel();
        }

        PlayTimeTrace.mark( "ADControlRelease" );
        // Listeners get onPlayRequest before any info is built, and they may still change the
        // params they were handed.
        for(PlayEventListener listen: playEventListeners){
        	listen.onPlayRequest(playerParams);
        }
        PlayTimeTrace.mark("VideoInfoGettingDone");
        // The direct path skips the network request. It builds VideoPlayInfo from data the caller
        // already holds and marks the params' extras with preloadInfo=playDirectly.
        if (playerParams.isPlayDirectly()) {
            playerParams.getPlayExtras().putString("preloadInfo","playDirectly");
            Logger.logDebug("LogTag.TAG_PLAYER", "StartPlayTrack ups预缓存起播");
            // Preloaded request info takes priority over a preloaded video. Only the first of
            // these carries the preload source, preload state and local DRM key, while both set
            // the current format from the params.
            if( playerParams.getPreloadUpsInfo() != null){
                playData = new VideoPlayInfo( playerParams.getPreloadUpsInfo() );
                playData.statsInfo.preloadSource = playerParams.getPreloadSource();
                playData.statsInfo.preloadState = playerParams.getPreloadState();
                playData.setCurrentFormat(playerParams.getFormat());
                playData.setLocalDrmKey(playerParams.getLocalDrmKey());
            }else if(playerParams.getPreloadVideo() !=null){
                playData = new VideoPlayInfo( playerParams.getPreloadVideo() , playerParams.getPreloadVideoExtra() , playerParams.getPreloadDuration() );
                playData.setCurrentFormat(playerParams.getFormat());
            }
            // A negative start position leaves the progress that the preloaded info came with.
            if (playerParams.getStartPosition() >= 0) {
                playData.setProgress( playerParams.getStartPosition() );
            }
            playData.withParams( playerParams );
            playData.setVideoTitle(playerParams.getTitle());
            playData.setVideoEncodeId( playerParams.getEncodeVid());
            playData.setShowEncodeId(playerParams.getShowId());
            // The preload flag is true only when the play type is 4.
            playData.setPreload(playerParams.getPlayType() == 4);
            playData.setPanorama(playerParams.panorama);
            if (playStatistics != null) {
                playStatistics.onPlayStart();

                playStatistics.onPreloadPlay();
            }
            // The direct path goes on only with a network or with ignoreNetwork set. Otherwise it
            // reports a failure with error code 400, which leaves both states at 3.
            if( PlayerUtil.isNetworkAvailable(context) || playerParams.ignoreNetwork )
                onGetVideoInfoSuccess( playData );
            else{
                com.youku.playerservice.error.PlayError event = new com.youku.playerservice.error.PlayError(playData);
                event.setErrorCode(400);
                onGetVideoInfoFailed(event);
            }
        } else {
            // 启动prepare流程
            prepareRequest( playerParams );

            // The request is stored before the shouldPreload check, so even when that hook stops
            // here, a later stop or playVideo still cancels it.
            requestTask = createRequest( playerParams );
            if( shouldPreload( playerParams ) ){
                return;
            }
            PlayTimeTrace.mark( "startRequest" );
            // When a subclass's shouldUseCache returns true and the params do not ask to skip the
            // cache, no request is started on this path, and only the log line runs.
            if((!playerParams.isSkipCache() && shouldUseCache(playerParams)) ){

                Logger.logDebug("LogTag.TAG_PLAYER"," UseGoPlayCacheManager");

            }else{
                if( playStatistics != null ){
                    playStatistics.onRequestStart();
                }
                startRequest( requestTask, playerParams );

                Logger.logDebug("LogTag.TAG_PLAYER"," Un---UseGoPlayCacheManager");
            }
        }
    }

    /**
     * The interceptors in requestTasks run ahead of RequestInterceptor. Any of them can hold or
     * replace the request by not proceeding the chain.
     */
    protected void startRequest( PlayRequest requestTask, PlayerParams playerParams ) {
        // Copies the registered request tasks and appends RequestInterceptor as the final one.
        List<Interceptor<PlayerParams>> tasks = new ArrayList<Interceptor<PlayerParams>>( requestTasks );
        tasks.add( new RequestInterceptor( this, requestTask, playerParams ) );
        (new InterceptorChain<PlayerParams>( tasks, 0, playerParams ))
                .proceed();
    }

    /**
     * A factory that returns null, or no factory at all, falls back to DefaultPlayRequest. That
     * default takes the stats listener held now, so setPlayStatsListener must be called before
     * playVideo for the request to report stats.
     */
    protected PlayRequest createRequest( PlayerParams playerParams ) {
        PlayRequest requestTask = null;
        if( requestFactory != null ) {
            requestTask = requestFactory.create(playerParams );
            if(requestTask != null){//客户自己定制的请求类
                return requestTask;
            }
        }

        requestTask = new DefaultPlayRequest( context, playerConfig,playStatistics );

        return requestTask;
    }

    /**
     * Empty hook that runs just before the request is created on the network path.
     */
    protected void prepareRequest( PlayerParams playerParams ) {

    }

    /**
     * Hook. Returning true keeps startPlayVideo from starting the request unless the params ask to
     * skip the cache.
     */
    protected boolean shouldUseCache( PlayerParams playerParams ) {
        return false;
    }

    /**
     * Runs the tasks registered via addStartTask (stored in startTasks), then StartInterceptor, in
     * that order.
     */
    @Override
    public void start() {
        dispatchStartTasks();
    }

    /**
     * Builds a fresh copy of startTasks each call, so the StartInterceptor appended here is never
     * added to the stored list.
     */
    private void dispatchStartTasks() {
        List<Interceptor<Void>> tasks = new ArrayList<Interceptor<Void>>( startTasks );
        tasks.add( new StartInterceptor( this ) );
        (new InterceptorChain<Void>( tasks, 0 )).proceed();
    }

    @Override
    public void pause() {
        pauseInternal();
    }

    /**
     * Pause acts only once playback is under way. Requesting, info-failed, released and stopped
     * states are logged and ignored, and state 4 triggers a full release instead of a pause.
     */
    private void pauseInternal() {
        Logger.logDebug( LogTag.TAG_PLAYER, "pause" );
        DebugLog.log("pause");

        if (currentState == 10 || currentState == 11 || currentState == 0
                || currentState == 1 || currentState == 3 || currentState == 2) {
            Logger.logInfo( LogTag.TAG_PLAYER, "pause in wrong state, mCurrentState=" + currentState );
        } else if (currentState == 4) {
            release();
        } else {
            // The states change and listeners get onPause before the native pause is issued.
            currentState = 9;
            targetState = 9;

            onPause();

            mediaPlayer.pause();
        }

    }

    /**
     * Cancels any pending request, records lastStopState, clears the seek flag and, unless the
     * session is still requesting, failed or already ended, notifies onStop and stops the native
     * player with both states set to 11.
     */
    @Override
    public void stop() {
        Logger.logDebug( LogTag.TAG_PLAYER, "stop" );
        DebugLog.log( "stop" );
        if ( requestTask != null ) {
            requestTask.cancel();
        }
        
        if (currentState == 8)
         {
             if(seeking)
                 lastStopState=1;
             else
                 lastStopState=2;
        }
         
        seeking = false;

        // States 0, 1, 2, 3, 10 and 11 skip the native stop. A session whose info arrived (state
        // 2) but has not advanced is therefore not stopped here.
        if (currentState != 11 && currentState != 10
                && currentState != 0 && currentState != 2 && currentState != 1
                && currentState != 3) {
            onStop();
            // Both branches stop the player and set state 11. When the mute mode is 0 outside the
            // ad states 5 and 7, mute mode is also set to 1 after the stop.
            if ( mediaPlayer.getMuteMode() != 0 || currentState == 7 || currentState == 5 ) {
                currentState = 11;
                targetState = 11;

                mediaPlayer.stop();
            } else {
                currentState = 11;
                targetState = 11;

                mediaPlayer.stop();
                Logger.logDebug(className, "正片播放时为静音状态，stop操作要恢复不静音");
                mediaPlayer.setMuteMode(1);
            }
        }

    }

    @Override
    public void release() {
        releaseInternal();
    }

    /**
     * Mirrors stop but ends in state 10 and calls the native release. Unlike stop, it does not
     * cancel the pending request.
     */
    private void releaseInternal() {
        Logger.logDebug( LogTag.TAG_PLAYER, "release" );
        DebugLog.log("release");
        
        if (currentState == 8)
         {
             if(seeking)
                 lastStopState=1;
             else
                 lastStopState=2;
        }
        
        seeking = false;
        
        // State 11 is not excluded, so a stopped session still gets paused, notified and released
        // here.
        if (currentState != 10 && currentState != 0 && currentState != 2
                && currentState != 1 && currentState != 3) {
            // The native player is paused before listeners get onStop and before the release.
            mediaPlayer.pause();
            onStop();

            if (mediaPlayer.getMuteMode() != 0 || currentState == 7 || currentState == 5) {
                currentState = 10;
                targetState = 10;
                mediaPlayer.release();
            } else {
                currentState = 10;
                targetState = 10;

                // 静音状态
                mediaPlayer.release();
                Logger.logDebug(className, "静音状态，release操作要恢复不静音");
                mediaPlayer.setMuteMode(1);

            }
        }
    }

    @Override
    public void seekTo( int position ) {
        seekInternal( position );
    }

    /**
     * A seek in state 0, 1 or 3 is logged as wrong but still runs: listeners get onBufferingStart
     * and the seek chain runs regardless of state.
     */
    private void seekInternal( int position ) {
        Logger.logDebug( LogTag.TAG_PLAYER, "seekTo " + position );
        DebugLog.log("seekTo "+position);

        if ( currentState == 0 || currentState == 1 || currentState == 3 ) {
            Logger.logInfo( LogTag.TAG_PLAYER, "seekTo in wrong state, mCurrentState=" + currentState );
        }
        // the player buffers from the new position
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onBufferingStart();
        // Registered seek tasks see the target position first, and SeekInterceptor receives the
        // same position last.
        List<Interceptor<Integer>> tasks = new ArrayList<Interceptor<Integer>>( seekTasks );
        tasks.add( new SeekInterceptor( this, position ) );

        (new InterceptorChain<Integer>( tasks, 0, position )).proceed();

    }

    /**
     * Returns the larger of the info's duration and the native duration. For example, 120000 ms in
     * the info against 118500 ms from the player gives 120000.
     */
    @Override
    public int getDuration() {

        if ( playData != null && playData.getDurationMs() > mediaPlayer.getDuration() ) {
            return playData.getDurationMs();
        }

        return mediaPlayer.getDuration();

    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Counts states 4 through 8 as playing. A paused session in state 9 is not playing, although
     * isInPlaybackState accepts it.
     */
    @Override
    public boolean isPlaying() {
        return currentState == 4 || currentState == 5
                || currentState == 6 || currentState == 8
                || currentState == 7;
    }

    @Override
    public void onCountUpdate( int elapsedTime ) {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onCountUpdate(elapsedTime);
    }

    /**
     * A pre-roll ad that starts after stop or release changes no state and reaches no listener.
     * Otherwise currentState becomes 5 while targetState keeps its value.
     */
    @Override
    public boolean onStartPlayAD( int preAdvertType ) {
        Logger.logDebug( LogTag.TAG_PLAYER, "onStartPlayAD" );
        Logger.logDebug( LogTag.TAG_PLAYER, "mCurrentState :"+currentState );
        DebugLog.log("onStartPlayAD");
        if(currentState != 10 && currentState != 11){
            currentState = 5;

            for(PlayEventListener nativeListen : playEventListeners)
                nativeListen.onStartPlayAD(preAdvertType);
        }
        // Every ad callback here returns false whatever the listeners do.
        return false;
    }

    @Override
    public boolean onEndPlayAD( int preAdvertType ) {
        Logger.logDebug( LogTag.TAG_PLAYER, "onEndPlayAD" );
        DebugLog.log("onEndPlayAD");
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onEndPlayAD(preAdvertType);
        return false;
    }

    @Override
    public void onBufferingUpdate( MediaPlayer mp, int percent ) {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onBufferingUpdate(mp,percent);
    }

    /**
     * Runs completionTasks and then CompletionInterceptor with the MediaPlayer passed in, which
     * completeAfterPostAd passes as null.
     */
    @Override
    public void onCompletion( MediaPlayer mp ) {
        final List<Interceptor<Void>> tasks = new ArrayList<Interceptor<Void>>( completionTasks );
        tasks.add( new CompletionInterceptor( this, mp ) );
        (new InterceptorChain<Void>( tasks, 0 )).proceed();
    }
    
    /**
     * Pins progress to the full duration before completing, so listeners see the video as fully
     * watched.
     */
    public void completeAfterPostAd() {
        playData.setProgress(playData.getDurationMs());
        onCompletion(null);
    }

    /**
     * While seeking, or after stop or release, a position is neither stored nor forwarded.
     * Otherwise progress is saved in playData before listeners hear of it.
     */
    @Override
    public void onCurrentPositionUpdate( int position, int duration ) {
        if(seeking){
            Logger.logInfo(LogTag.TAG_PLAYER,"player is isSeeking, do not update currentPosition:"+position);
        }else if( currentState != 10 && currentState != 11 ){
            playData.setProgress( position );

            for(PlayEventListener nativeListen : playEventListeners)
                nativeListen.onCurrentPositionUpdate(position,duration);
        }else{
            Logger.logInfo(LogTag.TAG_PLAYER,"player is released, do not update currentPosition:"+position);
        }
    }

    /**
     * Records the error and stops the session before the error chain runs, so every error
     * interceptor sees the stopped state.
     */
    @Override
    public boolean onError( MediaPlayer mp, int what, int extra ) {
        Logger.logDebug( LogTag.TAG_PLAYER, "onError what:" + what + "  extra:" + extra );
        DebugLog.log("onError what:" + what + "  extra:" + extra);
        playerError = new PlayerError(what, 0, extra, null);
        stop();
        final List<Interceptor<ErrorInfo>> tasks = new ArrayList<Interceptor<ErrorInfo>>( errorTasks );
        tasks.add( new ErrorInterceptor( this, mp, what, extra ) );
        ErrorInfo info = new ErrorInfo( what, extra, 0, null );
        (new InterceptorChain<ErrorInfo>( tasks, 0, info )).proceed();
        // Always reports the error as handled to the native player.
        return true;
    }

    /**
     * Runs the loading tasks and then LoadingInterceptor. The no-track variant shares the same
     * loadingTasks list.
     */
    @Override
    public void onStartLoading() {
        Logger.logDebug( LogTag.TAG_PLAYER, "onStartLoading" );
        DebugLog.log("onStartLoading");
        final List<Interceptor<Void>> tasks = new ArrayList<Interceptor<Void>>( loadingTasks );
        tasks.add( new LoadingInterceptor( this ) );
        (new InterceptorChain<Void>( tasks, 0 )).proceed();
    }

    /**
     * Ends loading by restoring currentState to targetState. For example, if the session was
     * paused (target 9) when loading began, it returns to 9.
     */
    @Override
    public void onEndLoading( Object extrasBundle ) {
        Logger.logDebug( LogTag.TAG_PLAYER, "onEndLoading" );
        DebugLog.log("onEndLoading");
        if (currentState == 10 || currentState == 11) {
            Logger.logInfo(LogTag.TAG_PLAYER, "onEndLoading in wrong state, mCurrentState=" + currentState);
        } else {
            currentState = targetState;

            for(PlayEventListener nativeListen : playEventListeners)
                nativeListen.onEndLoading(extrasBundle);
        }
    }

    /**
     * Unlike the pre-roll callback, a mid-roll start sets state 7 even after stop or release.
     */
    @Override
    public boolean onStartPlayMidAD(int AdvertTime) {
        Logger.logDebug(LogTag.TAG_PLAYER, "onStartPlayMidAD");
        DebugLog.log("onStartPlayMidAD");
        currentState = 7;
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onStartPlayMidAD(AdvertTime);
        return false;
    }

    @Override
    public boolean onEndPlayMidAD(int AdvertTime) {
        Logger.logDebug(LogTag.TAG_PLAYER, "onEndPlayMidAD");
        DebugLog.log("onEndPlayMidAD");
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onEndPlayMidAD(AdvertTime);
        return false;
    }

    @Override
    public void onLoadingMidADStart() {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onLoadingMidADStart();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onPrepared(mp);
    }
    
	/**
	 * Reapplies a non-zero speed and, for panorama video, the panorama mode before listeners hear
	 * of the success.
	 */
	@Override
	public void onQualityChangeSuccess() {
	    if(playSpeed != 0.0d) {
            mediaPlayer.setPlaySpeed(playSpeed);
        }
        if(playData.isPanorama()){
            mediaPlayer.setPanoramaMode(getStreamModeCode(), getVrType());
        }
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onQualityChangeSuccess();
	}
	
	@Override
	public void onQualitySmoothChangeFail() {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onQualitySmoothChangeFail();
	}

    @Override
    public void onRealVideoStart() {
        Logger.logDebug( LogTag.TAG_PLAYER, "onRealVideoStart" );
        DebugLog.log("onRealVideoStart");
        // The real video has started: it is marked so, the seek flag is cleared and both states
        // become 6.
        realVideoStarted = true;
        seeking = false;
        currentState = 6;
        targetState = 6;
        if(playData.isPanorama()){
            mediaPlayer.setPanoramaMode(getStreamModeCode(), getVrType());
        }
        // 非试看且非本地播放时，以内核返回的时长为准
        if ( ( playData.getTrial() == null || !"time".equals(playData.getTrial().type) ) && !playData.isLocalPlay()) {
            playData.setDurationMs(mediaPlayer.getDuration());
        }
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onRealVideoStart();
    }

    /**
     * Whether the current video is panorama. The two getters below
     * return 0 and 1 when it is not.
     */
    public boolean isPanorama(){
        return playData !=null ? playData.isPanorama() : false;
    };
    /**
     * Both getters return the values of the current playData; see isPanorama for the defaults.
     */
    public int getVrType(){
        return isPanorama() ? getVideoInfo().getVrType() : 0;
    }
    public int getStreamModeCode(){
        return isPanorama() ? getVideoInfo().getStreamModeCode() : 1;
    }


    /**
     * Clears the seek flag first, so position updates resume before listeners run.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.logDebug(LogTag.TAG_PLAYER,"onSeekComplete");
        DebugLog.log("onSeekComplete");
        seeking=false;
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onSeekComplete(mp);
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.logDebug(LogTag.TAG_PLAYER,"onVideoSizeChanged:"+width + "x" + height);
        DebugLog.log("onVideoSizeChanged:"+width + "x" + height);
        // When the current format is 9, the size change is neither applied to the player nor
        // forwarded.
        if (playData.getCurrentFormat() != 9) {
            mediaPlayer.updateVideoSize(width, height);
            for(PlayEventListener nativeListen : playEventListeners)
                nativeListen.onVideoSizeChanged(mp,width, height);
        }
    }

	@Override
	public void onPlayRequest(PlayerParams playerParams) {
		
	}

    /**
     * Order matters here. playData and the player's video info are set before prepareVideo, and
     * playerParams must already be set for getPlayMode. Listeners run before fillPlayParams, and
     * the prepared chain runs last.
     */
    @Override
    public void onGetVideoInfoSuccess(VideoPlayInfo videoPlayInfo) {
        Logger.logDebug( LogTag.TAG_PLAYER, "播放信息获取成功" );
        DebugLog.log("播放信息获取成功");
        PlayTimeTrace.mark("RequestDone");
        playData = videoPlayInfo;
        mediaPlayer.setVideoInfo(videoPlayInfo);

        mediaPlayer.prepareVideo( videoPlayInfo.isPreload(),videoPlayInfo.isInteractiveOrSkip(),false,true,
                videoPlayInfo.isPanorama(),playerParams.getPlayMode());

        // State 2 is set after prepareVideo and before listeners run, but targetState is left
        // unchanged here.
        currentState = 2;

        if (playStatistics != null) {
            playStatistics.onRequestEnd();
        }

        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onGetVideoInfoSuccess(videoPlayInfo);
        fillPlayParams();
        Logger.logDebug( LogTag.TAG_PLAYER, "播放信息获取成功+1" );
        PlayTimeTrace.mark("VideoInfoGettedDone");

        // The prepared chain runs after the play params are pushed, so PreparedInterceptor sees a
        // fully configured player.
        final List<Interceptor<Void>> tasks = new ArrayList<Interceptor<Void>>( onPreparedTasks );
        tasks.add( new PreparedInterceptor( PlayerService.this ) );
        (new InterceptorChain<Void>( tasks, 0 )).proceed();

    }

    /**
     * Fills the native option map only for the non-system player. The system player gets no params
     * at all from here.
     */
    private void fillPlayParams() {

        if(!isSystemPlayer()){
            boolean playHeartbeat;
            // If the reporter throws a NullPointerException, the heartbeat option falls back to
            // "0".
            try {
                playHeartbeat =  StatisticsReporter.isEnabled("vpm", "playHeartbeat");
            } catch (NullPointerException e) {
                e.printStackTrace();
                playHeartbeat = false;
            }
            playParams.put(62, playHeartbeat ? "1" : "0");

            if (context != null) {
                String hitAdaptiveSpeedV2;
                int userBucket= 0;

                // The list form of the bucket config wins when it parses. If it is missing or any
                // entry fails to parse, the single-percentage key is used instead.
                int[] buckets = parseIntList(OrangeConfigProxy.getInstance().getConfig2(
                        NetworkRetryConfig.getRetryConfigKey(playData.isPreload()), "enabled_user_buckets_v2", null));
                if (buckets != null) {
                    hitAdaptiveSpeedV2 = matchUserBucket(UTDevice.getUtdid(context), buckets);
                    Logger.logDebug(className, "hitAdaptiveSpeedV2:" + hitAdaptiveSpeedV2);
                } else {
                    // The percentage defaults to "0", and an unparsable value leaves userBucket at
                    // 0, which makes computeSpeedFlag return "0".
                    String value = OrangeConfigProxy.getInstance().getConfig2(
                            NetworkRetryConfig.getRetryConfigKey(playData.isPreload()), "enabled_user_buckets", "0");
                    try {
                        userBucket = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    hitAdaptiveSpeedV2 = computeSpeedFlag(UTDevice.getUtdid(context), userBucket);
                    Logger.logDebug(className, "hitAdaptiveSpeed:" + hitAdaptiveSpeedV2);
                }
                // Both helpers always return "1" or "0", so the ConcurrentHashMap never gets a
                // null here.
                playParams.put(63, hitAdaptiveSpeedV2);
            }
            // Option 91 copies the ENABLE_REPORT_BUFFERSET extra, which defaults to "0".
            playParams.put(91, getPlayerConfig().getExtras().getString("ENABLE_REPORT_BUFFERSET", "0"));

            if(playData!=null&&playData.isPlotInteractive()){
                playParams.put(107, "1");
            }

            // The whole map is handed over on each successful info fetch, including entries left
            // from earlier fetches.
            mediaPlayer.setPlayParams(playParams);
        }
    }

    // 按 utdid 倒数第四位在 base64 字母表中的序号判断是否落入百分比灰度
    private String computeSpeedFlag(String utdid, int percentage) {
        // Scales the percentage to the 64-character alphabet. For example, 50 gives a threshold of
        // 32, so a utdid whose fourth-from-last character has an index of 0 through 31 returns
        // "1". A percentage of 1 gives a threshold of 0, which never matches.
        int threshold = percentage * 64 / 100;
        // A utdid of 4 or fewer characters, or a zero threshold, returns "0".
        if (utdid != null && utdid.length() > 4 && threshold > 0) {
            int index = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+"
                    .indexOf(utdid.charAt(utdid.length() - 4));
            if (index >= 0 && index < threshold) {
                return "1";
            }
        }
        return "0";
    }

    // 按 utdid 倒数第四位序号对 10 取模，判断是否命中配置的用户分桶
    private String matchUserBucket(String utdid, int[] buckets) {
        String matched = "0";
        // The bucket is the alphabet index modulo 10. For example, index 37 gives bucket 7, which
        // matches a config of "3,7". A character outside the alphabet gives -1, which matches only
        // a listed -1.
        int bucket = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+"
                .indexOf(utdid.charAt(utdid.length() - 4)) % 10;
        if (buckets != null) {
            for (int i : buckets) {
                if (bucket == i) {
                    matched = "1";
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * Splits on commas and parses each part. For example, "3,7" gives {3, 7}. Parts are not
     * trimmed, so "3, 7" fails on " 7" and the whole result becomes null.
     */
    private int[] parseIntList(String values) {
        int[] ints = null;
        if (values != null) {
            try {
                String[] strings = values.split(",");
                ints = new int[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    ints[i] = Integer.parseInt(strings[i]);
                }
            } catch (NumberFormatException e) {
                ints = null;
            }
        }
        return ints;
    }

    /**
     * Keeps the info carried by the error when there is any, so getVideoInfo stays usable for
     * error display, then sets both states to 3.
     */
    @Override
    public void onGetVideoInfoFailed(com.youku.playerservice.error.PlayError error) {
        if (error.getVideoInfo() != null) {
            playData = error.getVideoInfo();
        }
        currentState = 3;
        targetState = 3;
        for (PlayEventListener listen : playEventListeners) {
            listen.onGetVideoInfoFailed(error);
        }
    }

    @Override
    public void onStart() {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onStart();
    }

    @Override
    public void onPause() {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onPause();
    }

    @Override
    public void onStop() {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onStop();
    }

    @Override
    public void onRelease() {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onRelease();
    }

    @Override
    public void onReplay() {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onReplay();
    }

    /**
     * Listeners hear onDestroy and are then dropped from both lists, so later native callbacks
     * reach no one. The task lists are kept.
     */
    @Override
    public void onDestroy() {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onDestroy();

        playEventListeners.clear();
        networkListeners.clear();

    }

    @Override
    public VideoPlayInfo getVideoInfo() {
        return playData;
    }

    @Override
    public PlayerParams getPlayerParams() {
        return playerParams;
    }

    /**
     * Removes queued main-thread work before notifying listeners. The native player is neither
     * stopped nor released here.
     */
    @Override
    public void destroy() {
        Logger.logDebug( LogTag.TAG_PLAYER, "destroy" );
        DebugLog.log("destroy");
        mainHandler.removeCallbacksAndMessages(null);

        onDestroy();

    }

    @Override
    public void setVideoCutMode(int cutMode, float xOffset, float yOffset) {
        mediaPlayer.setVideoCutMode(cutMode, xOffset, yOffset);
    }

    @Override
    public void changeVideoSize(int width, int height) {
        Logger.logDebug(LogTag.TAG_PLAYER,"changeVideoSize:"+width + "x" + height);
        DebugLog.log("changeVideoSize:"+width + "x" + height);
        mediaPlayer.changeVideoSize(width, height);

    }

    /**
     * Quality changes go through QualitySwitcher, which was given this service in the constructor.
     */
    @Override
    public void changeVideoQuality(int streamType, boolean locationHLS) {
        qualitySwitcher.changeVideoQuality(streamType, locationHLS);

    }

    @Override
    public void setMuteMode(int modeType) {
        mediaPlayer.setMuteMode(modeType);

    }

    @Override
    public void setPanoramaRotation(int type, float pitch, float yaw) {
        if (mediaPlayer != null) {
            mediaPlayer.setPanoramaRotation(type, pitch, yaw);
        }
    }

    /**
     * A null listener is logged and not added.
     */
    @Override
    public void addPlayEventListener(PlayEventListener addListener) {
        if( addListener != null){
            playEventListeners.add(addListener);
        }else{
            Logger.logInfo( className, "error! addPlayEventListener() playEventListener == null " );
        }
    }

    /**
     * Inserts at the head with no null check, so a null here would break every later event loop.
     */
    @Override
    public void addPlayEventListenerOnFirst(PlayEventListener addListener) {
        playEventListeners.add(0,addListener);

    }

    @Override
    public void addPlayerInfoListener(PlayerInfoListener networkListener) {
        networkListeners.add(networkListener);
    }

    /**
     * Prepared tasks run in the order added, before PreparedInterceptor.
     */
    @Override
    public void addOnPreparedTask(Interceptor<Void> onPreparedTask) {
        onPreparedTasks.add( onPreparedTask );
    }


    @Override
    public void addStartTask(Interceptor<Void> startTask) {
        startTasks.add( startTask );
   }

    @Override
    public int getCurrentState() {
        return currentState;
    }

    /**
     * The media player itself becomes the surface holder callback and reacts to surface creation
     * and destruction.
     */
    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(mediaPlayer);
    }

    /**
     * Registers the player as the texture listener and also hands it the view itself.
     */
    @Override
    public void setTextureView(TextureView t) {
        t.setSurfaceTextureListener(mediaPlayer);
        mediaPlayer.setTextureView(t);
    }

    /**
     * Runs the seekStartTasks interceptors, then SeekStartInterceptor, with -1 as the chain value.
     */
    public void dispatchSeekStart() {
        List<Interceptor<Integer>> tasks = new ArrayList<Interceptor<Integer>>( seekStartTasks );
        tasks.add( new SeekStartInterceptor( PlayerService.this ) );
        (new InterceptorChain<Integer>( tasks, 0, -1 ))
                .proceed();
    }
    @Override
    public void onPreparing() {
        Logger.logDebug( LogTag.TAG_PLAYER, "onPreparing" );
        DebugLog.log("onPreparing");
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onPreparing();
    }

    @Override
    public boolean isSeeking() {
        return seeking;
    }

    public boolean isSystemPlayer() {
        return mediaPlayer.isSystemPlayer();
    }

    /**
     * The delay, frame and IP callbacks below are relayed as they arrive to networkListeners only.
     */
    @Override
    public void onVideoConnectDelay( int delay ){
        for(PlayerInfoListener listener : networkListeners){
            listener.onVideoConnectDelay(delay);
        }
    }
    @Override
    public void onAdConnectDelay( int delay ) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onAdConnectDelay(delay);
        }
    }
    @Override
    public void onVideo302Delay( int delay ) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onVideo302Delay(delay);
        }
    }
    @Override
    public void onAd302Delay( int delay ) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onAd302Delay(delay);
        }
    }

    @Override
    public void onIsInitial(int isInitial) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onIsInitial(isInitial);
        }
    }

    @Override
    public void onDropVideoFrames( int droppedFrames ) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onDropVideoFrames(droppedFrames);
        }
    }

    @Override
    public void onVideoRealIpUpdate( int ip, int index ) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onVideoRealIpUpdate(ip,index);
        }
    }

    @Override
    public void onError(MediaPlayer player, int what, int extra, int callId, Object obj) {
        Logger.logDebug( LogTag.TAG_PLAYER, "OnNetworkError what:" + what + "  extra:" + extra +" msg:"+callId+" obj:"+obj);
        DebugLog.log("OnNetworkError what:" + what + "  extra:" + extra+" msg:"+callId+" obj:"+obj);
        // Unlike the three-argument onError, the extra object from the native callback is kept in
        // the recorded error.
        playerError = new PlayerError(what, 0, extra, obj);

        // Network errors go through networkErrorTasks. Unlike the three-argument onError, playback
        // is not stopped here.
        final List<Interceptor<ErrorInfo>> tasks = new ArrayList<Interceptor<ErrorInfo>>( networkErrorTasks );
        tasks.add( new NetworkErrorInterceptor( this, player, what, extra, callId, obj ) );

        final ErrorInfo info = new ErrorInfo( what, extra, callId, obj ); 
        (new InterceptorChain<ErrorInfo>( tasks, 0, info ))
                .proceed();
    }

    /**
     * This overload, which takes the extras bundle, reaches networkListeners only. The overload
     * without arguments runs the loading chain.
     */
    @Override
    public void onStartLoading( Object extrasBundle ) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onStartLoading(extrasBundle);
        }
    }

    @Override
    public void onVideoIndexUpdate(int changedIndex, int allSegmentCount) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onVideoIndexUpdate(changedIndex,allSegmentCount);
        }
    }

    @Override
    public void onSpeedUpdate(int speed) {
        for(PlayEventListener nativeListen : playEventListeners)
            nativeListen.onSpeedUpdate(speed);
    }

    @Override
    public void onNetworkWeak() {
       for(PlayEventListener listen:playEventListeners)
           listen.onNetworkWeak();
    }

    @Override
    public void onNetworkRecovered() {
        for(PlayEventListener listen:playEventListeners)
            listen.onNetworkRecovered();
    }

    @Override
    public void onTimeOut() {
        for(PlayEventListener listen:playEventListeners)
            listen.onTimeOut();
    }

    @Override
    public void onNotifyChangeVideoQuality() {
        for(PlayEventListener listen:playEventListeners)
            listen.onNotifyChangeVideoQuality();
    }

    /**
     * The only ignored call is speed 1.0 while no speed has been set. For example, from 0,
     * setPlaySpeed(1.0) does nothing, setPlaySpeed(1.5) stores 1.5, and a later setPlaySpeed(1.0)
     * then stores 1.0.
     */
    @Override
    public void setPlaySpeed(double speed) {
        Logger.logDebug( LogTag.TAG_PLAYER, "setPlaySpeed:" + speed );
        DebugLog.log("setPlaySpeed:" + speed);
        if(playSpeed != 0.0 || speed != 1.0) {
            playSpeed = speed;
            mediaPlayer.setPlaySpeed(speed);
        }
    }

    @Override
    public double getPlaySpeed() {
        return playSpeed;
    }

    /**
     * Release runs first, so the replay starts from state 10. Progress is reset to 0 before
     * listeners hear onReplay and before the start chain runs.
     */
    @Override
    public void replay() {
        Logger.logDebug( LogTag.TAG_PLAYER, "replay" );
        DebugLog.log("replay");
        release();
        
        playData.setProgress(0);
        onReplay();
        start();
    }

    /**
     * Counts pre-roll and mid-roll ads (5, 7), real video (6), state 8 and pause (9) as playback.
     * State 4 is not included.
     */
    private boolean isInPlaybackState() {
        return currentState == 6 || currentState == 8 ||
               currentState == 9  || currentState == 5 || currentState == 7;
    }

    /**
     * Returns 0 outside playback instead of asking the native player.
     */
    @Override
    public double getAvgVideoBitrate() {
        double ret = 0;
        if(isInPlaybackState()) {
            ret = mediaPlayer.getAvgVideoBitrate();
        } else {
            Logger.logDebug( LogTag.TAG_PLAYER, "getAvgVideoBitrate in invalid state:" + currentState );
        }
        return ret;
    }

    @Override
    public double getVideoFrameRate() {
        double ret = 0;
        if(isInPlaybackState()) {
            ret = mediaPlayer.getVideoFrameRate();
        } else {
            Logger.logDebug( LogTag.TAG_PLAYER, "getVideoFrameRate in invalid state:" + currentState );
        }
        return ret;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    /**
     * Passes the option straight to the native player when one exists.
     */
    public void setPlayerOption(int key, String value) {
        if (mediaPlayer != null) {
            mediaPlayer.setPlayerOption(key, value);
        }
    }

    @Override
    public void onReceivePlayByPreload(String prevId) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onReceivePlayByPreload(prevId);
        }
    }

    /**
     * The index is stored before forwarding, so a listener that calls getCurrrentPlayIndex sees
     * the new value.
     */
    @Override
    public void onVideoCurrentIndexUpdate(int currentIndex) {
        currentPlayIndex = currentIndex;
        for(PlayerInfoListener listener : networkListeners){
            listener.onVideoCurrentIndexUpdate(currentIndex);
        }
    }

    @Override
    public void onCdnSwitch() {
        for(PlayerInfoListener listener : networkListeners){
            listener.onCdnSwitch();
        }
    }

    @Override
    public void onCpuUsage(int cpuUsage) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onCpuUsage(cpuUsage);
        }
    }

    @Override
    public void onInfo(int type, int arg0, int arg1, Object extras, long playposition) {
        for(PlayerInfoListener listener : networkListeners){
            listener.onInfo(type,arg0,arg1,extras,playposition);
        }
    }

    /**
     * Shares loadingTasks with onStartLoading, but ends with NoTrackLoadingInterceptor.
     */
    @Override
    public void onNoTrackStartLoading() {
        Logger.logDebug(LogTag.TAG_PLAYER, "onNoTrackStartLoading");
        final List<Interceptor<Void>> tasks = new ArrayList<Interceptor<Void>>( loadingTasks );
        tasks.add( new NoTrackLoadingInterceptor( this ) );
        (new InterceptorChain<Void>( tasks, 0 )).proceed();
    }

    /**
     * Unlike onEndLoading, this does not restore currentState from targetState. It only forwards,
     * and only while not stopped or released.
     */
    @Override
    public void onNoTrackEndLoading() {
        Logger.logDebug(LogTag.TAG_PLAYER,"onNoTrackEndLoading");
        if (currentState == 10 || currentState == 11) {
            Logger.logInfo(LogTag.TAG_PLAYER, "onNoTrackEndLoading in wrong state, mCurrentState=" + currentState);
        } else {
            for(PlayEventListener nativeListen : playEventListeners)
                nativeListen.onNoTrackEndLoading();
        }
    }

    @Override
    public PlayStatsListener getPlayStatsListener() {
        return this.playStatistics;
    }

    /**
     * The listener is also given to the native player. Requests created later capture it through
     * createRequest.
     */
    @Override
    public void setPlayStatsListener(PlayStatsListener s) {
        this.playStatistics = s;
        this.mediaPlayer.setPlayStatsListener(this.playStatistics);
    }

    @Override
    public void setPlaylistBuilder(PlaylistBuilder cb) {
        mediaPlayer.setPlaylistBuilder(cb);
    }

    @Override
    public PlaylistBuilder getPlaylistBuilder() {
        return mediaPlayer.getPlaylistBuilder();
    }

    @Override
    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    /**
     * Hook. Returning true makes startPlayVideo return after creating the request but before
     * starting it.
     */
    public boolean shouldPreload(PlayerParams playerParams)
    {
        return false;
    }

    /**
     * Post-roll ads are handled only when the info has an after-video. With format 9, that
     * after-video is dropped and the session completes at once, without telling listeners about
     * the ad.
     */
    @Override
    public boolean onStartPlayPostAD( int postAdvertType ) {
        Logger.logDebug(LogTag.TAG_PLAYER, "onStartPlayPostAD");
        DebugLog.log("onStartPlayPostAD");
        if (playData != null && playData.hasAfterVideo()) {
            if (playData.getCurrentFormat() == 9) {
                playData.clearAfterVideoInfo();
                completeAfterPostAd();
            } else {
                for (PlayEventListener nativeListen : playEventListeners)
                    nativeListen.onStartPlayPostAD(postAdvertType);
            }
        }
        return false;
    }

    /**
     * The end event is forwarded under the same after-video condition as the start.
     */
    @Override
    public boolean onEndPlayPostAD( int postAdvertType ) {
        if (playData != null && playData.hasAfterVideo()) {
            for (PlayEventListener nativeListen : playEventListeners)
                nativeListen.onEndPlayPostAD(postAdvertType);
        }
        return false;
    }

    @Override
    public void onRealVideoCompletion() {
        Logger.logDebug("Aftervideoplugin","onRealVideoCompletion");
        for (PlayEventListener nativeListen : playEventListeners)
            nativeListen.onRealVideoCompletion();
    }

    @Override
    public void onVideoSliceStart(int position, int size) {
        for (PlayEventListener nativeListen : playEventListeners)
            nativeListen.onVideoSliceStart(position,size);
    }

    @Override
    public void onVideoSliceEnd(int position, int size) {
        for (PlayEventListener nativeListen : playEventListeners)
            nativeListen.onVideoSliceEnd(position,size);
    }

	/**
	 * The screenshot and preview callbacks are dropped when no screenShotListener is set.
	 */
	@Override
	public void onScreenShotFinished() {
		if(this.screenShotListener != null){
			this.screenShotListener.onScreenShotFinished();
		}
	}

	@Override
	public void onScreenShotProgress(int progress) {
		if(this.screenShotListener != null){
			this.screenShotListener.onScreenShotProgress(progress);
		}
	}

	@Override
	public void onScreenShotError(int errorCode) {
		if(this.screenShotListener != null){
			this.screenShotListener.onScreenShotError(errorCode);
		}
	}
	
	@Override
	public void onPreviewChange(Object url) {
		if(this.screenShotListener != null){
			this.screenShotListener.onPreviewChange(url);
		}
	}
	
	@Override
	public void onPreviewEnd() {
		if(this.screenShotListener != null){
			this.screenShotListener.onPreviewEnd();
		}
	}
	
	/**
	 * The combine callbacks are dropped when no combineListener is set.
	 */
	@Override
	public void onCombineProgress(int progress) {
		if(this.combineListener != null){
			this.combineListener.onCombineProgress(progress);
		}
	}

	@Override
	public void onCombineVideoFinish() {
		if(this.combineListener != null){
			this.combineListener.onCombineVideoFinish();
		}
	}

	@Override
	public void onCombineError(int errorCode) {
		if(this.combineListener != null){
			this.combineListener.onCombineError(errorCode);
		}
	}

    /**
     * Returns 0 until a stop or release happens in state 8.
     */
    @Override
    public int getLastStopState() {
        return lastStopState;
    }

    @Override
    public void onSubtitleUpdate(AssSubtitle curSubtitle) {
        for (PlayEventListener nativeListen : playEventListeners)
            nativeListen.onSubtitleUpdate(curSubtitle);
    }

    @Override
    public void onFilterUpdate(int curFilter, int minAlpha, int maxAlpha) {
        for (PlayEventListener nativeListen : playEventListeners)
            nativeListen.onFilterUpdate(curFilter, minAlpha, maxAlpha);
    }

    /**
     * Opaque object kept for callers. This service never reads it.
     */
    private Object hostPlayer;

    public void setHostPlayer(Object host) {
        hostPlayer = host;
    }

    @Override
    public Object getHostPlayer() {
        return hostPlayer;
    }

    public VideoPlayInfo getPlayInfo() {
        return playData;
    }

    /**
     * Returns the same value as getCurrentState.
     */
    public int getPlayerState() {
        return currentState;
    }

    public boolean isMediaPlayerPrepared() {
        return mediaPlayer.isPrepared();
    }

    public void stopPlayback() {
        stop();
    }

    /**
     * Cancels the request and stops the native player directly, without the state checks, listener
     * notification or state change that stop performs.
     */
    public void cancelLoading() {
        if (requestTask != null) {
            requestTask.cancel();
        }
        mediaPlayer.stop();
    }

    /**
     * Plays the current info again, on the stream now chosen, from where it was.
     */
    public void resetState() {
        // Runs the full success path again with the current info: prepareVideo, state 2, listener
        // callbacks, play params and the prepared chain. playerParams must still be set for
        // getPlayMode.
        if (playData != null) {
            onGetVideoInfoSuccess(playData);
        }
    }

    /**
     * Kind 1 is a restart, which has already applied the new stream; kind 2, a smooth switch,
     * reports its success when the new stream plays.
     */
    public void notifyQualityEvent(int kind, int from, int to) {
        // Listeners receive the target quality first and the source second. Kind 1 calls
        // onQualityChangeSuccess on them directly, so the speed and panorama reapply in this
        // class's own onQualityChangeSuccess does not run.
        Logger.logDebug(LogTag.TAG_PLAYER, "quality change " + kind + ": " + from + " -> " + to);
        for (PlayEventListener nativeListen : playEventListeners)
            nativeListen.onQualityChangeStart(to, from, 0);
        if (kind == 1) {
            for (PlayEventListener nativeListen : playEventListeners)
                nativeListen.onQualityChangeSuccess();
        }
    }

    /** The last error of the video playing, until the next request. */
    private PlayerError playerError;
    /**
     * Zero until the first index update arrives.
     */
    private int currentPlayIndex;

    @Override
    public PlayerError getPlayerError() {
        return playerError;
    }

    /** The segment now playing, as the native player last told. */
    @Override
    public int getCurrrentPlayIndex() {
        return currentPlayIndex;
    }

    /** The bitrate of the stream now chosen, in any state. */
    @Override
    public double getBitrate() {
        return mediaPlayer.getAvgVideoBitrate();
    }
}
