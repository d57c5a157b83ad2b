/*
 * Robolectric tests for SiteMapActivity. Each test builds the activity through open with the four
 * extras the site screens send: longitude, latitude, address and a From code. The first test reads
 * the marker and the location data off the map in R.id.bmapView, then checks the navigation
 * intent. The other two sign a user in through Users, press the mark button, and check the toast
 * and whether the activity finishes. The leader test ends by marking site 1 back at 116.368,
 * 39.868, which SiteStreetSiteDetailActivityTest treats as the site's own spot.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.telderex.sgztcm.qigong.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import replacement.ReplacementServer;

/** The site map: the site with its marker and address, navigation, and a leader marking his site. */
@RunWith(RobolectricTestRunner.class)
public class SiteMapActivityTest {

    /**
     * Runs once before any test in the class, so the replacement server is up before the first
     * activity sends a request.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    /** The map as the site detail (From=1) or the site manager (From=2) opens it. */
    private static SiteMapActivity open(int from, double longitude, double latitude, String address) {
        // With From 1 the mark button is invisible, and with From 2 the navigation button is
        // invisible, as the tests below assert. The extras are keyed by literal strings, not by
        // the activity's constants.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteMapActivity.class)
                .putExtra("param_dou_longitude", longitude).putExtra("param_dou_latitude", latitude)
                .putExtra("param_str_address", address).putExtra("From", from);
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        return Robolectric.buildActivity(SiteMapActivity.class, intent).setup().get();
    }

    @Test
    public void siteShowsWithItsMarkerAddressAndNavigation() throws Exception {
        // The device position set here comes back as myLocationData, with latitude 39.87.
        Device.locate(39.8700, 116.3650);
        SiteMapActivity map = open(1, 116.41, 39.882, "天坛健身气功站");
        BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // The test waits for both the marker and the location data, because the assertions below
        // read each of them.
        Device.until(() -> baidu.markers.size() > 0 && baidu.myLocationData != null);
        assertEquals(1, baidu.markers.size());
        // The marker sits at the extras' coordinates, 39.882 and 116.41, although open takes
        // longitude first.
        assertEquals(39.882, baidu.markers.get(0).position.latitude, 1e-9);
        assertEquals(116.41, baidu.markers.get(0).position.longitude, 1e-9);
        // The toast shows a street address, not the site name passed as the address extra.
        assertEquals("东城区天坛公园东门", ShadowToast.getTextOfLatestToast());
        assertEquals(39.87, baidu.myLocationData.latitude, 1e-9);
        assertEquals(View.INVISIBLE, map.findViewById(R.id.btn_mark).getVisibility());

        // The geo URI puts latitude first, as in geo:39.882,116.41, and uses the address extra as
        // the q query.
        map.findViewById(R.id.btn_navi).performClick();
        Intent navi = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertEquals("geo:39.882,116.41?q=天坛健身气功站", navi.getDataString());
    }

    @Test
    public void leaderMarksHisSiteWhichTheDetailThenShows() throws Exception {
        // Signs in the leader of site 1, so marking is allowed.
        Users.leader();
        SiteMapActivity map = open(2, 116.3691, 39.8684, "");
        assertEquals(View.INVISIBLE, map.findViewById(R.id.btn_navi).getVisibility());
        map.findViewById(R.id.btn_mark).performClick();
        // A successful mark finishes the activity, so the test waits on isFinishing before it
        // reads the toast.
        Device.until(map::isFinishing);
        assertEquals("站点标记成功", ShadowToast.getTextOfLatestToast());

        // Reopening site 1's detail shows that the marked position reached the server: the address
        // row's map intent carries 116.3691 and 39.8684.
        SiteStreetSiteDetailActivity detail = SiteStreetSiteDetailActivityTest.open(1);
        detail.findViewById(R.id.rl_address).performClick();
        Intent shown = shadowOf(detail).getNextStartedActivity();
        assertEquals(116.3691, shown.getDoubleExtra("param_dou_longitude", 0), 1e-9);
        assertEquals(39.8684, shown.getDoubleExtra("param_dou_latitude", 0), 1e-9);

        // Marks the site back at its data position, so later tests that expect site 1 at 116.368,
        // 39.868 still find it there.
        SiteMapActivity back = open(2, 116.368, 39.868, "");
        back.findViewById(R.id.btn_mark).performClick();
        Device.until(back::isFinishing);
    }

    @Test
    public void onlyALeaderMarksASite() throws Exception {
        // A freshly registered user leads no site, so marking fails and the activity stays open.
        Users.newcomer();
        SiteMapActivity map = open(2, 116.3, 39.9, "");
        map.findViewById(R.id.btn_mark).performClick();
        // A failure does not finish the activity, so the test waits for any toast instead.
        Device.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("站点标记失败", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }
}
