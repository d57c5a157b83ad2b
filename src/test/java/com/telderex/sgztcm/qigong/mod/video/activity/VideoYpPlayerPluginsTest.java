/*
 * Exercises the player2 plugins inside VideoYpPlayerActivity: system bars, the seek thumbnail
 * time, the mobile-data tip, subtitles, video view sizing, and vertical full screen with screen
 * lock. start reports Wi-Fi only when asked, so the data-tip test can start without it. context
 * reaches the player's plugin host by reflection, through the player field of
 * BaseSinglePlayerActivity and the playerContext field of CloudPlayer. This lets tests read plugin
 * layers and post kubus events on the host's bus directly. rotate follows each full-screen click:
 * it sets the qualifiers and pushes a configuration change through the kept controller.
 */
package com.telderex.sgztcm.qigong.mod.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseSinglePlayerActivity;
import com.youku.cloud.player.CloudPlayer;
import com.youku.kubus.Event;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.player2.plugin.systemui.SystemUiPlugin;
import com.youku.player2.view.VideoSurfaceContainer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import replacement.ReplacementServer;

/** The player2 plugins while VideoYpPlayerActivity plays, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VideoYpPlayerPluginsTest {

    /**
     * Kept for rotate, which needs the same controller that built the activity.
     */
    private ActivityController<VideoYpPlayerActivity> controller;
    private VideoYpPlayerActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    private void start(boolean wifi) throws Exception {
        // Only the Wi-Fi case sets a network; otherwise the shadow's own network state is left as
        // it is, and the mobile-data tip appears.
        if (wifi) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoYpPlayerActivity.class);
        intent.putExtra(VideoYpPlayerActivity.PARAM_VIDEO_ID, "XMTAwMDAwMDAwMQ==");
        // setup runs create through resume, so the plugins load and playback is requested at once.
        controller = Robolectric.buildActivity(VideoYpPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    private void startPlaying() throws Exception {
        start(true);
        await(this::playing);
    }

    private boolean playing() {
        ImageView play = (ImageView) activity.findViewById(R.id.btn_player_play);
        // Null until the control bar is inflated; the pause icon means the video is playing.
        return play != null && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ycloud_icon_pause;
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 polls, 50 ms apart, running main-looper work between them; the last assert
        // reports a timeout.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private void pass(int ms) {
        // Milliseconds here, so subtitle timing can be stepped finely.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    /** The plugin host of the activity's player, where the plugins post their requests. */
    private PlayerContext context() throws Exception {
        // Reflection depends on these exact private field names; if either is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field player = BaseSinglePlayerActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        Field context = CloudPlayer.class.getDeclaredField("playerContext");
        context.setAccessible(true);
        // Reads the player from the activity first, then that player's context.
        return (PlayerContext) context.get(player.get(activity));
    }

    private void rotate(String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        // Robolectric does not rotate on its own, so the new qualifiers take effect only through
        // this configuration change.
        controller.configurationChange();
    }

    @Test
    public void systemBarsFollowTheScreenMode() throws Exception {
        startPlaying();
        // The system UI plugin's layer container, whose flags are checked after each screen
        // change.
        View layer = context().getLayerManager().getLayerById("player_systemui", activity).getUIContainer();

        activity.findViewById(R.id.btn_player_fullscreen).performClick();
        rotate("+land");
        // Landscape full screen hides the status and navigation bars with immersive and stable
        // layout flags.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, layer.getSystemUiVisibility());

        activity.findViewById(R.id.btn_player_fullscreen).performClick();
        rotate("+port");
        // Back in portrait, a different flag set applies: immersive sticky, with hide-navigation
        // layout.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, layer.getSystemUiVisibility());

        // a plugin whose layer is missing hears no screen mode
        new SystemUiPlugin(context(), new PluginConfig("no_such_layer"));
        // A plugin built for a layer id that is not registered must not react; the post has to
        // finish without throwing, and there is no assertion after it.
        context().getEventBus().post(new Event("kubus://player/notification/on_screen_mode_changed", 0));
    }

    @Test
    public void draggingTheSeekBarShowsTheTimeUntilReleased() throws Exception {
        startPlaying();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_player_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();

        // The same start, change, stop order as a real drag; the thumbnail time shows only between
        // start and stop.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(20);
        drag.onProgressChanged(bar, 20, true);
        assertTrue(text(R.id.thumbnailtime).isShown());
        assertEquals("00:20", text(R.id.thumbnailtime).getText().toString());
        assertEquals(20, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        // The thumbnail's progress bar follows the drag to 20, out of the video's 30 seconds.
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.progress)).getMax());

        drag.onStopTrackingTouch(bar);
        // Releasing hides the thumbnail time again.
        assertFalse(text(R.id.thumbnailtime).isShown());
    }

    @Test
    public void mobileDataHoldsTheStartUntilContinue() throws Exception {
        start(false);
        // Without Wi-Fi, the tip appears with the estimated data use, and playback waits.
        await(() -> text(R.id.plugin_3g_tip_watch_txt) != null && text(R.id.plugin_3g_tip_watch_txt).isShown());
        assertEquals("0.0M 流量", text(R.id.plugin_3g_tip_watch_txt).getText().toString());
        pass(2000);
        // Two seconds later the video still has not started, so the tip really holds the start.
        assertFalse(playing());

        // Tapping continue starts playback, swaps the tip for a short banner with the data used,
        // and hides the banner after three seconds.
        activity.findViewById(R.id.plugin_3g_tip_watch_layout).performClick();
        await(this::playing);
        assertFalse(text(R.id.plugin_3g_tip_watch_txt).isShown());
        assertTrue(text(R.id.player2_3g_data_tip).isShown());
        assertEquals("正在使用移动流量,当前视频消耗0.0M", text(R.id.player2_3g_data_tip).getText().toString());
        pass(3000);
        assertFalse(text(R.id.player2_3g_data_tip).isShown());
    }

    @Test
    public void subtitlesShowInTheirStyleThenClear() throws Exception {
        startPlaying();
        // Steps 100 ms at a time until the first subtitle cue appears.
        await(() -> {
            pass(100);
            return text(R.id.subtitle_first_line).isShown();
        });
        // The first cue has two lines in its own yellow style.
        assertEquals("第一式", text(R.id.subtitle_first_line).getText().toString());
        assertEquals("两手托天理三焦", text(R.id.subtitle_second_line).getText().toString());
        assertEquals(Color.YELLOW, text(R.id.subtitle_first_line).getCurrentTextColor());

        // Half a second later the cue ends and both lines clear.
        pass(500);
        assertFalse(text(R.id.subtitle_first_line).isShown());
        assertFalse(text(R.id.subtitle_second_line).isShown());

        // the next line, at 13 s, in the default style on one line
        pass(12000);
        // Twelve seconds on, at about 13 s, the next cue shows in the default white style on one
        // line.
        assertEquals("第二式 左右开弓似射雕", text(R.id.subtitle_first_line).getText().toString());
        assertEquals(Color.WHITE, text(R.id.subtitle_first_line).getCurrentTextColor());
        assertFalse(text(R.id.subtitle_second_line).isShown());
        pass(500);
        assertFalse(text(R.id.subtitle_first_line).isShown());

        // the third, at 22 s, ends with the line break: the first line alone
        pass(8500);
        // Another 8.5 s reaches the third cue at 22 s; its trailing line break leaves only the
        // first line.
        assertEquals("第三式 调理脾胃须单举", text(R.id.subtitle_first_line).getText().toString());
    }

    @Test
    public void videoViewIsLetterboxedInItsContainer() throws Exception {
        startPlaying();
        VideoSurfaceContainer container = (VideoSurfaceContainer) ((ViewGroup) activity.findViewById(R.id.ypc_player_full)).getChildAt(0);
        // The height is the width times 9/16, rounded down to an even number: for a width of 1080,
        // 9720/16 = 607, then 607/2*2 = 606.
        await(() -> container.getVideoView().getLayoutParams().height == container.getWidth() * 9 / 16 / 2 * 2);
        assertEquals(container.getWidth(), container.getVideoView().getLayoutParams().width);
    }

    @Test
    public void verticalFullScreenAndScreenLock() throws Exception {
        startPlaying();
        // Posted straight on the bus, request value 2 puts the player in vertical full screen:
        // portrait orientation, with the player filling its height.
        context().getEventBus().post(new Event("kubus://player/request/screen_mode_change", 2));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        View player = ((ViewGroup) activity.findViewById(R.id.ypc_player_full)).getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        // In that mode, back returns the player to the normal container instead of closing the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(player, ((ViewGroup) activity.findViewById(R.id.ypc_player_normal)).getChildAt(0));

        activity.findViewById(R.id.btn_player_fullscreen).performClick();
        rotate("+land");
        // While the screen is locked, orientation is fixed to landscape; unlocking goes back to
        // sensor landscape.
        context().getEventBus().post(new Event("kubus://player/notification/on_screen_lock_state_changed", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        context().getEventBus().post(new Event("kubus://player/notification/on_screen_lock_state_changed", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}
