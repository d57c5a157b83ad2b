/*
 * Switches the player between half screen, landscape full screen and vertical full screen by
 * requesting activity orientations and resizing the player view. Requests come from event-bus
 * subscriptions, from the delayed schedule callbacks on one shared handler, and from the public
 * switch methods. The resulting configuration change returns through onConfigurationChanged into
 * applyConfiguration, which picks the layout from the fullScreen and portraitLocked flags, so
 * those flags must be set before it runs. Each layout path stores screenMode and posts it as a
 * sticky event; multi-window mode sizes the view from the window frame instead.
 */
package com.youku.player2.plugin.orientation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.youku.do_.util.Logger;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.api.ConfigurationChangeListener;

import java.util.ArrayList;
import java.util.List;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

public class ScreenOrientationControlImp implements ConfigurationChangeListener, ScreenOrientationControl {

    /**
     * One handler serves all four schedule methods and the rotation observer. Each schedule call
     * clears every pending callback and message first, so only the latest request survives: a
     * landscape request followed 200 ms later by a portrait request runs only the portrait one.
     */
    private Handler handler = new Handler();//全屏半屏转换是在Handler中延迟执行的
    private boolean fullScreen;//是否全屏
    /**
     * Set by lockToPortrait and cleared by the other switch methods. When the configuration is not
     * landscape, applyConfiguration uses it to choose vertical full screen over half screen.
     */
    private boolean portraitLocked;
    private int orientationDelay = 500;//全屏半屏切换的延时
    /**
     * switchToFullScreen reads it to choose fixed landscape over sensor landscape.
     * requestLandscape sets it and applyScreenLock clears it.
     */
    boolean landscapeLocked; //是否横屏锁定
    private int screenMode = 0;//0=半屏; 1=横屏全屏; 2=竖屏全屏
    /**
     * Each listener receives the fullScreen flag, not screenMode, after every mode change.
     */
    private List<ScreenModeListener> listeners = new ArrayList<ScreenModeListener>();

    private ViewGroup playerView;
    final PlayerContext playerContext;
    private final Context context;
    Activity activity;
    DeviceOrientationHelper orientationHelper;
    private ContentObserver rotationObserver;

    public ScreenOrientationControlImp(PlayerContext playerContext) {
        this.rotationObserver=new RotationSettingObserver(this, handler);
        this.playerContext = playerContext;
        this.context = playerContext.getContext();
        this.activity = playerContext.getActivity();
        if(playerContext.getConfigurationManager()!=null){
            playerContext.getConfigurationManager().addConfigurationChangeListener(this);
        }
        this.playerContext.getEventBus().register(this);

        // Must be assigned before setDefaultLayout, which reads this view's layout params and the
        // activity's window manager.
        this.playerView = playerContext.getPlayerView();
        setDefaultLayout();
        this.orientationHelper = new DeviceOrientationHelper(activity, this);
        // The helper starts disabled; sensor-driven orientation begins only after
        // enableOrientation or the orientation_enable event.
        this.orientationHelper.disable();
        // Undone in onActivityDestroy. The true flag also reports changes on descendant URIs.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

    }


    public void switchToFullScreen() {
        // The landscape request itself does not resize the view; applyConfiguration does that,
        // either directly below or after the configuration change.
        if (!this.landscapeLocked) {//如果不是横屏锁定
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//全屏并根据手机放置方向切换横屏方向
        } else {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//否则切到全屏横屏幕模式
        }
        portraitLocked = false;
        fullScreen = true;
        //当前已是横屏时直接应用布局
        if(this.activity.getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE){
            applyConfiguration(this.activity.getResources().getConfiguration());
        }
        this.orientationHelper.updateOrientation();
    }

    /**
     * 根据当前横竖屏状态切换
     */
    protected void applyConfiguration(final Configuration config) {
        //横屏且非多窗口（或多窗口下窗口宽高都接近屏幕）时进入横屏全屏
        if (config.orientation == ORIENTATION_LANDSCAPE
                && (!isMultiWindow() || isSplitWidthNarrow() && isSplitHeightNarrow())) {
            // Reached when the configuration is landscape and the app is either single-window, or
            // its frame is within 100 px of the display in both width and height. Because && binds
            // tighter than ||, the two size checks are consulted only in multi-window mode.
            enterLandscapeFullScreen();
        } else {
            if (portraitLocked) {//若处于竖屏锁定模式
                exitToVerticalFullScreen();
            } else {
                exitFullScreen();
            }
            if(orientationHelper != null) {
                // Only the non-landscape path clears the helper's pendingUpdate flag.
                orientationHelper.pendingUpdate = false;
            }
        }
    }

    private void exitFullScreen() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //多窗口横屏时按窗口更新布局，否则恢复默认布局
        if (isFullScreenLandscape()) {
            updateWindowLayout();
        } else {
            setDefaultLayout();
        }
        // Mode 0 is stored and posted only after the layout request, so subscribers see the new
        // size already requested.
        this.screenMode = 0;
        notifyScreenModeChanged();
    }

    //默认为竖版时候的布局
    private void setDefaultLayout() {
        if (this.playerView.getLayoutParams() != null) {
            WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
            int windowWidth = wm.getDefaultDisplay().getWidth();
            this.playerView.getLayoutParams().width = windowWidth;
            // For a display width of 1080 px this gives ceil(1080 * 9 / 16f) = ceil(607.5) = 608
            // px, a 16:9 box.
            this.playerView.getLayoutParams().height = (int) Math.ceil(windowWidth*9/16f);
            this.playerView.requestLayout();
        }
    }

    //更新多窗口下自定义创建的播放器窗口信息
    private void updateWindowLayout() {
        if (this.playerView.getLayoutParams() != null) {
            // Starts as the 16:9 height of the display width. It is kept only outside multi-window
            // landscape, where frameWidth is 0.
            int playerViewHeight = (int) Math.ceil(((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                    * 9 / 16f);
            int windowWidth = getDisplayWidth();//获取整个屏幕宽度
            int frameWidth;
            if (isFullScreenLandscape()) {
                // When the frame is within 100 px of the display width, the player fills the
                // window and skips the window layout.
                if(windowWidth - getFrameWidth()<100){//窗口宽度接近屏幕宽度时直接切到全屏
                    getStatusBarHeight();
                    setMatchParentLayout();
                    return;
                }

                int windowTop = getWindowTop();
                frameWidth = getFrameWidth();//窗口宽度
                // The height becomes the full display height. It is then reduced by the status bar
                // height for the matching brand string, or the status bar is hidden instead.
                playerViewHeight = ((WindowManager) this.playerView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                if(windowWidth - getFrameWidth()>100 && getDeviceBrand().contains("OPPO")) {//减去状态栏高度
                    playerViewHeight=playerViewHeight-getStatusBarHeight();
                } else if (activity != null) {//隐藏状态栏
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    playerViewHeight = playerViewHeight - windowTop;
                }

                windowWidth = getDisplayWidth();
                String deviceModel = getDeviceModel();
                // Example: with a display width of 2160 and a frame width of 900, frameWidth
                // becomes 1080, half the display.
                if(deviceModel.contains("X20") && frameWidth < windowWidth/2){
                    //X20 多窗口时获取的窗口宽度需要修正
                    frameWidth = windowWidth/2;
                }
            } else {
                // Outside multi-window landscape no frame width is used.
                frameWidth = 0;
            }
            ViewGroup.LayoutParams layoutParams = this.playerView.getLayoutParams();
            // In multi-window mode the width is the frame width, or the display width when the
            // frame width is 0. Outside multi-window mode it is MATCH_PARENT.
            if (isMultiWindow()) {
                // Example: a frame width of 1000 gives a width of 1000, while a frame width of 0
                // keeps the real display width, such as 2160.
                if (frameWidth != 0) {
                    windowWidth = frameWidth;
                }
            } else {
                windowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            layoutParams.width = windowWidth;
            this.playerView.getLayoutParams().height = playerViewHeight;
            this.playerView.requestLayout();
        }
    }

    //获取屏幕宽度
    private int getDisplayWidth(){
        // Returns 0 without an activity. From API 17 the real size includes system decoration
        // areas; older versions fall back to display metrics.
        int displayWidth = 0;
        if(activity != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                Point size = new Point();
                activity.getWindowManager().getDefaultDisplay().getRealSize(size);
                displayWidth = size.x;
            }
            else{
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                displayWidth = metrics.widthPixels;
            }
        }

        return displayWidth;
    }

    private void enterLandscapeFullScreen() {
        Window window = this.activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
        setMatchParentLayout();//横屏
        // Mode 1 is posted only after the view is asked to fill its parent and the status bar is
        // hidden.
        this.screenMode = 1;
        notifyScreenModeChanged();
    }

    private void setMatchParentLayout() {//match_parent
        ViewGroup.LayoutParams layoutParams = this.playerView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.playerView.requestLayout();
        }
    }


    //以下调度仅在无播放状态或状态不为 0、10、11 时执行
    @Override
    public void scheduleLandscapeUpdate() {
        // Player states 0, 10 and 11 block the request, and a request with no player info always
        // proceeds. Pending work is cleared so that only this request runs after orientationDelay,
        // 500 ms by default.
        if( playerContext.getPlayerInfo() ==null || (playerContext.getPlayerInfo().getState() != 0 && playerContext.getPlayerInfo().getState() != 10 &&    playerContext.getPlayerInfo().getState() != 11) ){
            this.handler.removeCallbacksAndMessages(null);//延迟500毫秒执行
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLandscape();
                }
            }, this.orientationDelay);
        }
    }

    @Override
    public void schedulePortraitUpdate() {
        // Uses the same state gate and cancellation as scheduleLandscapeUpdate. After the delay,
        // applyScreenLock(true) returns the landscape choice to the sensor.
        if( playerContext.getPlayerInfo() ==null || (playerContext.getPlayerInfo().getState() != 0 && playerContext.getPlayerInfo().getState() != 10 &&    playerContext.getPlayerInfo().getState() != 11) ){
            this.handler.removeCallbacksAndMessages(null);//延迟500毫秒执行
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyScreenLock(true);
                }
            }, this.orientationDelay);
        }
    }

    @Override
    public void scheduleFullScreenUpdate() {
        // Same gate and cancellation. After the delay, switchToFullScreen picks sensor or fixed
        // landscape from landscapeLocked.
        if(playerContext.getPlayerInfo() ==null || (playerContext.getPlayerInfo().getState() != 0 && playerContext.getPlayerInfo().getState() != 10 &&    playerContext.getPlayerInfo().getState() != 11)){
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    switchToFullScreen();
                }
            }, this.orientationDelay);
        }
    }


    @Override
    public void scheduleReverseUpdate() {
        // Behaves exactly like scheduleFullScreenUpdate, including the delay and the state gate.
        if( playerContext.getPlayerInfo() ==null || (playerContext.getPlayerInfo().getState() != 0 && playerContext.getPlayerInfo().getState() != 10 &&playerContext.getPlayerInfo().getState() != 11) ){
            this.handler.removeCallbacksAndMessages(null);//延迟500毫秒执行
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchToFullScreen();
                }
            }, this.orientationDelay);
        }
    }

    public void requestLandscape() {
        // Set even when the configuration is not landscape; in that case no orientation is
        // requested.
        this.landscapeLocked = true;
        switch (this.activity.getResources().getConfiguration().orientation) {
            case ORIENTATION_LANDSCAPE:
                int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // Rotation 0 or 90 pins normal landscape, and rotation 180 or 270 pins reverse
                // landscape.
                if(orientation == Surface.ROTATION_0|| orientation == Surface.ROTATION_90){
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//正向横屏
                }
                else{
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);//反向横屏
                }
                break;

        }
    }


    public void applyScreenLock(boolean lock) {
            // Cleared in both cases. With true, the sensor picks the landscape side; with false,
            // only the helper's orientation is set and no activity orientation is requested.
            this.landscapeLocked = false;
            if (lock) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.orientationHelper.setOrientation(DeviceOrientationHelper.DeviceOrientation.ORIENTATION_LANDSCAPE);
            }
    }


    @Override
    public void onOrientationIdle() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        applyConfiguration(newConfig);
    }

    @Subscribe(eventType = "kubus://activity/notification/on_activity_destroy", priority = 1, threadMode = ThreadMode.POSTING)
    public void onActivityDestroy(Event e) {
        // Stops the helper, drops pending delayed switches so that none runs on a destroyed
        // activity, and unregisters the observer added in the constructor.
        orientationHelper.disable();
        handler.removeCallbacksAndMessages(null);
        context.getContentResolver().unregisterContentObserver(rotationObserver);
    }

    public void disableOrientation() {
        if (this.orientationHelper != null) {
            this.orientationHelper.disable();
        }
    }

    public void enableOrientation() {
        if (this.orientationHelper != null) {
            this.orientationHelper.enable();
        }
    }

    @Subscribe(eventType = "kubus://screen/notification/orientation_disable", priority = 1, threadMode = ThreadMode.POSTING)
    public void setOrientationDisable(Event event) {
        disableOrientation();
    }

    @Subscribe(eventType = "kubus://screen/notification/orientation_enable", priority = 1, threadMode = ThreadMode.POSTING)
    public void setOrientationEnable(Event event) {
        enableOrientation();
    }

    @Subscribe(eventType = "kubus://player/notification/on_screen_lock_state_changed", priority = 1, threadMode = ThreadMode.POSTING)
    public void onScreenLockStateChange(Event event) {
        boolean lock = (Boolean) event.data;
        // A locked screen pins the current landscape side through requestLandscape. Unlocking
        // returns to sensor landscape.
        if(lock){
            requestLandscape();
        } else {
            applyScreenLock(true);
        }

    }

    @Subscribe(eventType = "kubus://player/request/screen_mode_change", priority = 1, threadMode = ThreadMode.POSTING)
    public void onScreenModeChange(Event event) {
        // Mode numbers match screenMode: 0 is half screen, 1 is landscape full screen and 2 is
        // vertical full screen. Each switch is skipped when ModeManager reports that mode already,
        // and null or other values do nothing.
        Integer mode = (Integer) event.data;
        if (mode != null) {
            switch (mode) {
                case 0:
                    if (!ModeManager.isSmallScreen(playerContext)) {
                        switchToPortrait();
                    }
                    break;
                case 1:
                    if (!ModeManager.isFullScreen(playerContext)) {
                        switchToFullScreen();
                    }
                    break;
                case 2:
                    if (!ModeManager.isVerticalFullScreen(playerContext)) {
                        lockToPortrait();//竖版全屏
                    }
                    break;
            }
        }
    }

    private void notifyScreenModeChanged() {
        Event modeChangeEvent = new Event();
        modeChangeEvent.type = "kubus://player/notification/on_screen_mode_changed";
        modeChangeEvent.data = this.screenMode;
        // Sticky posting keeps the latest mode on the bus, so subscribers that register later
        // still receive it.
        playerContext.getEventBus().postSticky(modeChangeEvent);

        for (ScreenModeListener listener : listeners) {
            listener.onScreenModeChanged(fullScreen);
        }
    }


    public void switchToPortrait() {
        // Both flags are cleared before applyConfiguration, so it takes the half-screen branch
        // rather than vertical full screen.
        fullScreen = false;
        portraitLocked = false;
        //当前已是竖屏时直接应用布局
        if(this.activity.getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT){
            applyConfiguration(this.activity.getResources().getConfiguration());
        }

        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.orientationHelper.updateOrientation();

    }

    public void lockToPortrait() {
        fullScreen = false;
        // portraitLocked is set first, so applyConfiguration, whether it runs here or on the later
        // configuration change, goes to exitToVerticalFullScreen.
        portraitLocked = true;
        //当前已是竖屏时直接应用布局
        if(this.activity.getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT){
            applyConfiguration(this.activity.getResources().getConfiguration());
        }

        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        this.orientationHelper.updateOrientation();

    }

    private void exitToVerticalFullScreen() {
        // Vertical full screen keeps the status bar visible while the player fills its parent;
        // mode 2 is then stored and posted.
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setMatchParentLayout();
        this.screenMode = 2;
        notifyScreenModeChanged();
    }


    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }


    private int getWindowTop() {
        int windowTop = 0;
        if (activity != null) {
            Rect visibleFrame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            windowTop = visibleFrame.top;
        }
        return windowTop;
    }

    private int getStatusBarHeight() {
        // Looks up the platform's status bar dimension by name and returns -1 when it is not
        // found.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return -1;
    }

    //判断目前是否在多窗口模式
    public boolean isMultiWindow() {
        boolean result = false;
        try {
            // Multi-window mode exists from API 24. Below that level, without an activity, or on
            // any exception, the result is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null && activity.isInMultiWindowMode()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //多窗口下是否横屏
    public boolean isFullScreenLandscape(){
        // True only in multi-window mode with a landscape configuration; a null activity,
        // resources or configuration gives false.
        return activity!=null &&activity.getResources()!=null && activity.getResources().getConfiguration() !=null && isMultiWindow() && activity.getResources().getConfiguration().orientation ==  ORIENTATION_LANDSCAPE;
    }

    //窗口宽度是否接近屏幕宽度
    private boolean isSplitWidthNarrow() {
        boolean isWindowWidthNarrow = false;
        if(activity!=null){
            int windowWidth =  ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            Logger.logDebug("SPLIT_SCREEN", "isEqsFrameWidth-width:"+windowWidth);
            int frameWidth = getFrameWidth();
            // True when the frame is within 100 px of the display width. For example, a display
            // width of 2160 and a frame width of 2100 differ by 60, giving true, while a frame
            // width of 1080 gives false.
            isWindowWidthNarrow= (windowWidth - frameWidth<100);
        }
        return isWindowWidthNarrow;
    }

    //窗口框架的宽度
    private int getFrameWidth() {
        int frameWidth = 0;
        if (activity != null) {
            Rect visibleFrame = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            // Width of the decor view's visible display frame, which leaves out areas covered by
            // system windows; it is 0 without an activity.
            frameWidth = visibleFrame.width();
            Logger.logDebug("SPLIT_SCREEN", "getFrameWidth-width:"+frameWidth);
        }
        return frameWidth;
    }

    //窗口高度是否接近屏幕高度
    private boolean isSplitHeightNarrow() {
        boolean isWindowHeightNarrow = false;
        if(activity!=null){
            int height =  ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            Logger.logDebug("SPLIT_SCREEN", "isEqsFrameheight-height:"+height);
            int frameHeight = getFrameHeight();
            // Example: a display height of 1080 and a frame height of 1000 differ by 80, which is
            // under 100, so the result is true.
            isWindowHeightNarrow= (height - frameHeight<100);
        }
        return isWindowHeightNarrow;
    }

    private int getFrameHeight(){
        int frameHeight = 0;
        if (activity != null) {
            Rect visibleFrame = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            frameHeight = visibleFrame.height();
        }
        return frameHeight;
    }

    /**
     *
     * @param context
     * @return 系统是否开启自动旋转
     */
    public boolean isAutoRotationEnabled(Context context) {
        boolean verticalRotation;
        try {
            // A missing setting reads as the default 0. Only the value 1 counts as enabled, and
            // any exception gives false.
            int isRotation = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            if (isRotation == 1) {
                verticalRotation = true;
            } else {
                verticalRotation = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            verticalRotation = false;
        }
        return verticalRotation;
    }

}
