/*
 * Opens VideoYpPlayerActivity for one video on a simulated Wi-Fi network against the replacement
 * server, and waits for the VV begin hit before each test. await scans the tracker's hits for a
 * matching PAGE and ARG1 plus extra key/value pairs. Between up to 200 tries it advances the main
 * looper 100 ms. The tests check that begin and end records share a vvId, that a seek and a manual
 * quality change are each reported (the change only once), and that a segment missing from the
 * server's data yields a mapped error hit and the retry view.
 */
package com.youku.playerservice.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseSinglePlayerActivity;
import com.telderex.sgztcm.qigong.mod.video.activity.VideoYpPlayerActivity;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTTracker;
import com.youku.cloud.player.CloudPlayer;
import com.youku.playerservice.PlayerService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import replacement.ReplacementServer;

/** The statistics of a playback in VideoYpPlayerActivity, as the UT stand-in receives them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTrackTest {

    private static final String VID = "XMTAwMDAwMDAwMQ==";
    /**
     * All reads and clears of hits hold ut's monitor.
     */
    private final UTTracker ut = UTAnalytics.getInstance().getDefaultTracker();
    private VideoYpPlayerActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @Before
    public void startPlaying() throws Exception {
        synchronized (ut) {
            // Clearing stops hits from earlier tests from satisfying await.
            ut.hits.clear();
        }
        // on Wi-Fi, playing starts without the mobile-data tip
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoYpPlayerActivity.class);
        intent.putExtra(VideoYpPlayerActivity.PARAM_VIDEO_ID, VID);
        activity = Robolectric.buildActivity(VideoYpPlayerActivity.class, intent).setup().get();
        await("VVTrack", "VV begin");
    }

    /** Waits, running the main looper, for a hit of the page and arg1 to reach the UT stand-in. */
    private Map<String, String> await(String page, String arg1, String... keyValues) throws Exception {
        for (int i = 0; i < 200; i++) {
            synchronized (ut) {
                for (Map<String, String> hit : new ArrayList<>(ut.hits)) {
                    boolean match = page.equals(hit.get("PAGE")) && arg1.equals(hit.get("ARG1"));
                    // keyValues holds pairs, a key then its expected value. For example "vid", VID
                    // requires hit.get("vid") to equal VID, so an odd length runs off the array.
                    for (int k = 0; k < keyValues.length; k += 2) {
                        match &= keyValues[k + 1].equals(hit.get(keyValues[k]));
                    }
                    if (match) {
                        return hit;
                    }
                }
            }
            Thread.sleep(50);
            // Advancing the looper clock also runs work posted with a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no " + page + " " + arg1 + " in " + ut.hits);
    }

    /**
     * Calls the bar's listener in the order a user drag would: start tracking, a progress change
     * flagged as from the user, then stop tracking.
     */
    private void dragTo(int seconds) {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_player_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(seconds);
        drag.onProgressChanged(bar, seconds, true);
        drag.onStopTrackingTouch(bar);
    }

    @Test
    public void playbackReportsItsBeginAndEndRecords() throws Exception {
        Map<String, String> begin = await("VVTrack", "VV begin", "vid", VID, "videoPlayDuration", "30500.0");
        assertEquals("标清", begin.get("videoFormat"));

        // Advancing 31 seconds of looper time lets the playback run to its end and send VV end.
        // The shared vvId ties that record to the begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Map<String, String> end = await("VVTrack", "VV end", "vid", VID, "videoPlayDuration", "30500.0");
        assertEquals(begin.get("vvId"), end.get("vvId"));
    }

    @Test
    public void seekAndQualitySwitchReportTheirChanges() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        dragTo(20);
        Map<String, String> seek = await("NewOneChangeTrack", "seek埋点", "changeType", "2", "vid", VID);
        // At least 20, since playback may already have moved past the drag target.
        assertTrue(Double.parseDouble(seek.get("changeStateAfter")) >= 20);

        // Both BaseSinglePlayerActivity and CloudPlayer keep a private field named player. Reading
        // the first gives the activity's CloudPlayer, and reading the second from it gives its
        // PlayerService.
        Field cloud = BaseSinglePlayerActivity.class.getDeclaredField("player");
        cloud.setAccessible(true);
        Field service = CloudPlayer.class.getDeclaredField("player");
        service.setAccessible(true);
        ((PlayerService) service.get(cloud.get(activity))).changeVideoQuality(1, false);
        await("NewOneChangeTrack", "切换清晰度监控埋点", "changeStateBefore", "标清", "changeStateAfter", "高清", "isSuccess", "1");
        // a manual switch restarts once, so it is reported once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        synchronized (ut) {
            // Counts matching hits under the lock after three more seconds, so a repeated report
            // would show as 2.
            assertEquals(1, ut.hits.stream().filter(hit -> "切换清晰度监控埋点".equals(hit.get("ARG1"))).count());
        }
    }

    @Test
    public void lostSegmentReportsItsMappedError() throws Exception {
        // Finds this video's entry in the server's shared data and removes its third segment. The
        // drag to 26 seconds then passes the two 12-second segments the download test's playlist
        // shows, 24 seconds in all.
        JSONArray segments = null;
        for (Object video : ReplacementServer.data.getJSONArray("videos")) {
            if (VID.equals(((JSONObject) video).getString("url"))) {
                segments = ((JSONObject) video).getJSONArray("segments");
            }
        }
        Object last = segments.remove(2);
        try {
            dragTo(26);
            // the native player's error 1 maps to 20000 + 1
            await("NewErrorTrack", "error", "errorCode", "20001", "vid", VID, "isSuccess", "0");
            // and the player stops on its retry view
            View retry = activity.findViewById(R.id.ycloud_player_replay_btn);
            // Polls up to 100 times at 50 ms for the retry view to show.
            for (int i = 0; i < 100 && retry.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, retry.getVisibility());
        } finally {
            // The data is static and read by later tests, so the removed segment goes back at the
            // end where it was taken from.
            segments.add(last);
        }
    }
}
