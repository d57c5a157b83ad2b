/*
 * Checks the ads and watermark that VideoYpPlayerActivity shows, against the replacement ad
 * server. The server collects its reports in AdApi.reports, which is cleared before each test and
 * read as one string. One video has no pre-roll, shows its watermark while playing and shows a
 * pause ad when paused. Another video counts down a pre-roll before playing. Tests poll with
 * await, draining the main looper, and match report fragments such as a type with an ad id. For
 * the click tests, a browser is registered with the package manager, so the app chooser has an
 * entry to pick.
 */
package com.telderex.sgztcm.qigong.mod.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import replacement.AdApi;
import replacement.ReplacementServer;

/** The player's ads and watermark as VideoYpPlayerActivity plays, against the replacement ad server. */
@RunWith(RobolectricTestRunner.class)
public class VideoYpPlayerAdsTest {

    /**
     * The landing link the pause ad opens; the click test registers a browser for exactly this
     * link.
     */
    private static final String LINK = "https://ad.api.3g.youku.com/landing/2001";
    private VideoYpPlayerActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @Before
    public void clearReports() {
        // Locked on the list itself, as reports() does, so clearing and reading hold the same
        // monitor.
        synchronized (AdApi.reports) {
            AdApi.reports.clear();
        }
    }

    /** On Wi-Fi, playing starts without the mobile-data tip. */
    @Before
    public void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void start(String vid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoYpPlayerActivity.class);
        intent.putExtra(VideoYpPlayerActivity.PARAM_VIDEO_ID, vid);
        // The activity gets no title extra here; only the id matters for these ads.
        activity = Robolectric.buildActivity(VideoYpPlayerActivity.class, intent).setup().get();
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 polls, 50 ms apart, with main-looper work run between them; the last assert
        // fails if the condition never came true.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private boolean shown(int id) {
        // A view that has not been inflated yet counts as not shown.
        return activity.findViewById(id) != null && activity.findViewById(id).isShown();
    }

    private String reports() {
        synchronized (AdApi.reports) {
            // A snapshot taken under the lock; tests search this text for fragments instead of
            // walking the list.
            return AdApi.reports.toString();
        }
    }

    private void awaitPlaying() throws Exception {
        // Here playing only means the loading bar exists and is hidden; the play icon is not
        // checked.
        await(() -> activity.findViewById(R.id.ycloud_player_loading_pb) != null && !shown(R.id.ycloud_player_loading_pb));
    }

    private void pauseForTheAd() throws Exception {
        // This video has no pre-roll, so pausing it is the way to reach the pause ad.
        start("XMTAwMDAwMDAwMQ==");
        awaitPlaying();
        // no ad before this video; its watermark shows while it plays
        assertNull(activity.findViewById(R.id.ycloud_ad_countdown_txt_tv));
        assertTrue(shown(R.id.ycloud_water_mark_iv));
        activity.findViewById(R.id.btn_player_play).performClick();
        // Pausing brings up the pause-ad layout.
        await(() -> shown(R.id.ycloud_layout_ad_pause_root));
    }

    @Test
    public void pauseAdShowsOnPauseAndHidesOnClose() throws Exception {
        pauseForTheAd();
        // Showing the pause ad brings exposure and view reports for ad 2001, plus an event 300
        // report for ad type 3 at position 10.
        await(() -> reports().contains("type=exposure, id=2001") && reports().contains("type=view, id=2001")
                && reports().contains("adtype=3, position=10, event=300"));

        activity.findViewById(R.id.ycloud_ad_pause_close_iv).performClick();
        // Closing hides the ad at once; the close and end reports come later, so they are awaited.
        assertFalse(shown(R.id.ycloud_layout_ad_pause_root));
        await(() -> reports().contains("type=close, id=2001") && reports().contains("type=end, id=2001"));
    }

    @Test
    public void pauseAdClickOpensItsLinkInAPickedApp() throws Exception {
        // A fake browser whose label is the only chooser entry expected below.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        browser.nonLocalizedLabel = "浏览器";
        // Registered for a view intent on the exact landing link, so only that link resolves to
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), browser);
        pauseForTheAd();

        activity.findViewById(R.id.ycloud_ad_pause_img_iv).performClick();
        // Tapping the ad image opens a chooser dialog rather than starting an app directly.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("浏览器", shadowOf(chooser).getItems()[0].toString());
        shadowOf(chooser).clickOnItem(0);
        // Picking the entry starts a view intent aimed at that package and carrying the link.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.browser", opened.getPackage());
        assertEquals(LINK, opened.getDataString());
        // The click is reported as event 301, followed by the ad's end report.
        await(() -> reports().contains("event=301") && reports().contains("type=end, id=2001"));
    }

    @Test
    public void preRollCountsDownBeforeTheVideo() throws Exception {
        // This video has a pre-roll, which counts down before the video starts.
        start("XMTAwMDAwMDAwMg==");
        await(() -> shown(R.id.ycloud_ad_countdown_txt_tv));
        TextView countdown = (TextView) activity.findViewById(R.id.ycloud_ad_countdown_txt_tv);
        // The countdown starts at five seconds while the loading bar still shows, so the video has
        // not started.
        assertEquals("5 秒", countdown.getText().toString());
        assertTrue(shown(R.id.ycloud_player_loading_pb));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time takes one off the count.
        assertEquals("4 秒", countdown.getText().toString());

        // the ticks run a little late on the looper's clock; the video waits for the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds cover the late final tick; by then the countdown is gone and the video
        // can start.
        assertFalse(shown(R.id.ycloud_ad_countdown_txt_tv));
        awaitPlaying();
    }

    @Test
    public void preRollButtons() throws Exception {
        start("XMTAwMDAwMDAwMg==");
        await(() -> shown(R.id.ycloud_ad_countdown_txt_tv));
        View volume = activity.findViewById(R.id.ycloud_ad_audio_vol_btn);
        // One click leaves the volume button unselected.
        volume.performClick();
        assertFalse(volume.isSelected());
        activity.findViewById(R.id.ycloud_ad_fullscreen_iv).performClick();
        // The ad's own full-screen button asks for sensor landscape, as the player's button does.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // the countdown asks for the ad service's page, the ad itself for its link; each opens a chooser
        activity.findViewById(R.id.ycloud_ad_countdown_layout).performClick();
        // The dialog is dismissed and the shadow reset, so the next wait sees only the dialog
        // opened by the ad area.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
        ((View) activity.findViewById(R.id.ycloud_ad_back_btn).getParent()).performClick();
        // The clickable ad area is the back button's parent; clicking it opens a chooser and
        // reports a click for ad 2002.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && reports().contains("type=click, id=2002"));

        // The pre-roll's back button ends the activity.
        activity.findViewById(R.id.ycloud_ad_back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
