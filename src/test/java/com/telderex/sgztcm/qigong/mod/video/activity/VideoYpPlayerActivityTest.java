/*
 * Plays a video in VideoYpPlayerActivity under Robolectric against the replacement server. Wi-Fi
 * is reported before each test so the mobile-data tip does not hold back playback. start builds
 * the activity from an intent carrying the id and title and keeps the controller for later
 * configuration changes. await then polls, sleeping and draining the main looper, until the
 * control bar shows playing. Time is moved forward with pass on the looper's clock and read back
 * from the control bar's current-time text. Icons are compared by the drawable resource they were
 * created from.
 */
package com.telderex.sgztcm.qigong.mod.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import replacement.ReplacementServer;

/** Playing a video as VideoDetailActivity starts it, against the replacement server's UPS. */
@RunWith(RobolectricTestRunner.class)
public class VideoYpPlayerActivityTest {

    /**
     * An id the replacement server answers with a playable video whose total time shows as 00:30.
     */
    private static final String VID = "XMTAwMDAwMDAwMQ==";
    /**
     * Kept so the full-screen test can push configuration changes to the same activity.
     */
    private ActivityController<VideoYpPlayerActivity> controller;
    private VideoYpPlayerActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    /** On Wi-Fi, playing starts without the mobile-data tip. */
    @Before
    public void onWifi() {
        // A connected Wi-Fi network is set as active before any activity starts, since the player
        // checks the network when it begins.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void start(String vid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoYpPlayerActivity.class);
        intent.putExtra(VideoYpPlayerActivity.PARAM_VIDEO_ID, vid);
        intent.putExtra(VideoYpPlayerActivity.PARAM_VIDEO_TITLE, "八段锦");
        // setup takes the activity through create, start and resume, so playback can begin right
        // away.
        controller = Robolectric.buildActivity(VideoYpPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 tries, 50 ms apart (about ten seconds of real time), with posted main-thread
        // work run between tries; the final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private void pass(int seconds) {
        // Moves the looper's clock forward and runs every task that falls due, so playback timers
        // tick without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The control bar's position in seconds. */
    private int position() {
        // Reads "mm:ss"; for example, "01:05" gives 1*60+5 = 65.
        String[] mmss = text(R.id.txt_player_ctime).split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int players(int containerId) {
        // One child means the player view sits in that container, and zero means it has moved out.
        return ((ViewGroup) activity.findViewById(containerId)).getChildCount();
    }

    private void startPlaying() throws Exception {
        // Ready only when the loading bar exists and is hidden and the play button shows the pause
        // icon.
        start(VID);
        // playing: the no-playing cover is gone and the button offers pause
        await(() -> activity.findViewById(R.id.ycloud_player_loading_pb) != null
                && !activity.findViewById(R.id.ycloud_player_loading_pb).isShown()
                && icon(R.id.btn_player_play) == R.drawable.ycloud_icon_pause);
    }

    @Test
    public void playsTheVideoInTheFullContainer() throws Exception {
        startPlaying();

        // In portrait, playback starts in the full container, with the title and total time from
        // the server.
        assertEquals(1, players(R.id.ypc_player_full));
        assertEquals("健身气功·八段锦", text(R.id.player_top_view_title));
        assertEquals("00:30", text(R.id.txt_player_ttime));
        pass(3);
        // Three seconds of looper time; the range allows for the whole-second display being one
        // behind.
        assertTrue(position() >= 2 && position() <= 3);
    }

    @Test
    public void controlBarPausesPlaysAndSeeks() throws Exception {
        startPlaying();
        // The first click pauses, so the position must stay put over the next three seconds.
        activity.findViewById(R.id.btn_player_play).performClick();
        int paused = position();
        pass(3);
        assertEquals(R.drawable.ycloud_icon_play, icon(R.id.btn_player_play));
        assertEquals(paused, position());

        // A second click resumes, and the position moves on by at least two seconds.
        activity.findViewById(R.id.btn_player_play).performClick();
        pass(3);
        assertEquals(R.drawable.ycloud_icon_pause, icon(R.id.btn_player_play));
        assertTrue(position() >= paused + 2);

        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_player_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The drag is replayed on the listener in the order a real drag gives: start, a change
        // flagged as from the user, then stop. Setting the progress alone would not count as the
        // user's change.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(20);
        drag.onProgressChanged(bar, 20, true);
        drag.onStopTrackingTouch(bar);
        // Each poll moves one second ahead, so the seek to 20 shows up as a position of 21 or
        // more.
        await(() -> {
            pass(1);
            return position() >= 21;
        });
    }

    @Test
    public void fullScreenButtonMovesThePlayerBetweenContainers() throws Exception {
        startPlaying();
        View fullScreen = activity.findViewById(R.id.btn_player_fullscreen);

        // The button only asks for sensor landscape; the test then switches the qualifiers and
        // pushes a configuration change itself, since nothing rotates the device on its own.
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // In landscape the player stays in the full container, and the button offers the small
        // screen.
        assertEquals(1, players(R.id.ypc_player_full));
        assertEquals(R.drawable.ycloud_icon_smallscreen, icon(R.id.btn_player_fullscreen));

        fullScreen.performClick();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // Back in portrait, the player has left the full container for the normal one.
        assertEquals(0, players(R.id.ypc_player_full));
        assertEquals(1, players(R.id.ypc_player_normal));
    }

    @Test
    public void topBarBackLeaves() throws Exception {
        startPlaying();
        activity.findViewById(R.id.back_btn).performClick();
        // The top bar's back ends the activity straight away, with no confirmation step.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownIdEndsInRetry() throws Exception {
        // An id the server does not know: the player shows a retry button and stays open instead
        // of closing.
        start("XMTAwMDAwMDAwOQ==");
        await(() -> activity.findViewById(R.id.ycloud_player_replay_btn) != null
                && activity.findViewById(R.id.ycloud_player_replay_btn).getVisibility() == View.VISIBLE);
        assertEquals("重试", text(R.id.ycloud_player_replay_btn));
        assertFalse(activity.isFinishing());
    }
}
