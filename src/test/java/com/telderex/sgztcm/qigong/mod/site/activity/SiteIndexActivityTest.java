/*
 * Tests the sites tab against a server started once per class. Each test sets the device position
 * with Device.locate before the screen opens. openTab builds the main tabs, selects sites and
 * keeps the tab activity and its list. The tests then wait for the list to fill and check the
 * address line, rows and toasts. row renders a row the way the adapter builds it, so titles and
 * distances are compared as the user sees them. text and row are package-visible statics that the
 * menu test imports.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.activity.MainTabsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import replacement.ReplacementServer;

/** The sites tab: the sites near the device, re-locating, the fallback district and the district popup. */
@RunWith(RobolectricTestRunner.class)
public class SiteIndexActivityTest {

    private SiteIndexActivity site;
    private ListView sites;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    /**
     * Reads a TextView's text by id under any root; the cast fails if the id names some other
     * view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searches from the window's decor view rather than the content view.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Row i of a list as the user sees it: title and distance. */
    static String row(ListView list, int i) {
        // Passing null as the recycled view makes the adapter build a fresh row from its current
        // data.
        View row = list.getAdapter().getView(i, null, list);
        return text(row, R.id.tv_title) + " " + text(row, R.id.tv_distance);
    }

    private void openTab() {
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        tabs.findViewById(R.id.footer_tab_rb_site).performClick();
        site = (SiteIndexActivity) tabs.getCurrentActivity();
        sites = (ListView) site.findViewById(R.id.lv_list);
    }

    private void pickArea(int position) throws Exception {
        // Opens the district popup from the header and clicks the given position, passed as both
        // position and id. It checks the popup hides, then waits only for a non-empty list, so
        // callers assert the exact count themselves.
        site.findViewById(R.id.app_header_right).performClick();
        assertEquals(View.VISIBLE, site.findViewById(R.id.area_popue_menu).getVisibility());
        ListView areas = (ListView) site.findViewById(R.id.list);
        areas.performItemClick(areas.getAdapter().getView(position, null, areas), position, position);
        assertEquals(View.GONE, site.findViewById(R.id.area_popue_menu).getVisibility());
        Device.until(() -> sites.getAdapter().getCount() > 0);
    }

    @Test
    public void nearbySitesNearestFirstAndRelocate() throws Exception {
        // At this position five sites come back nearest first; the last, 7.2km away, is shown in
        // km.
        Device.locate(39.8700, 116.3650);
        openTab();
        Device.until(() -> sites.getAdapter().getCount() == 5);
        assertEquals("gps定位成功", ShadowToast.getTextOfLatestToast());
        assertEquals("丰台区右安门外大街1号", text(site, R.id.tv_address));
        assertEquals(5, sites.getAdapter().getCount());
        assertTrue(row(sites, 0).startsWith("右安门健身气功站 "));
        assertEquals("万寿路健身气功站 7.2km", row(sites, 4));

        // Moving and tapping my-location re-queries. The wait checks that the first row has
        // changed, because the old list also has rows. Here the nearest site is 610m away and the
        // list shrinks to three.
        Device.locate(39.9800, 116.3100);
        site.findViewById(R.id.rl_mylocation).performClick();
        Device.until(() -> sites.getAdapter().getCount() > 0 && row(sites, 0).startsWith("中关村"));
        assertEquals("海淀区中关村南大街5号", text(site, R.id.tv_address));
        assertEquals("中关村健身气功站 610m", row(sites, 0));
        assertEquals(3, sites.getAdapter().getCount());
    }

    @Test
    public void gpsOffOpensTheLocationSettingsAndLocatesOnReturn() throws Exception {
        Device.locate(39.8700, 116.3650);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the tab asks for the location settings screen for a result instead of
        // locating.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openTab();
        ShadowActivity.IntentForResult asked = shadowOf(site).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A cancelled result still makes the tab locate again. GPS is on by then, so the five
        // nearby sites load.
        shadowOf(site).callOnActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        Device.until(() -> sites.getAdapter().getCount() == 5);
        assertEquals("丰台区右安门外大街1号", text(site, R.id.tv_address));
    }

    @Test
    public void leftScreenTakesNoFix() throws Exception {
        Device.locate(39.8700, 116.3650);
        // left before its fix came; it would have come before the next screen's
        SiteIndexActivity left = Robolectric.buildActivity(SiteIndexActivity.class).create().destroy().get();
        openTab();
        Device.until(() -> sites.getAdapter().getCount() == 5);
        assertNotEquals("丰台区右安门外大街1号", text(left, R.id.tv_address));
    }

    @Test
    public void noSiteNearFallsBackToFengtai() throws Exception {
        // This position is far from every site. The list falls back to one district with a toast,
        // and distances are still measured from the device, so the nearest fallback site shows
        // 1062.3km.
        Device.locate(31.2300, 121.4700);
        openTab();
        // the query sent before the fix (at 0,0) falls back too; wait for the one at the fix
        Device.until(() -> sites.getAdapter().getCount() > 0 && row(sites, 0).equals("方庄健身气功站 1062.3km")
                && "所在地区没有站点!".equals(ShadowToast.getTextOfLatestToast()));
        // The address line shows only the district name, and the list holds its two sites.
        assertEquals("丰台区", text(site, R.id.tv_address));
        assertEquals(2, sites.getAdapter().getCount());
        assertEquals("方庄健身气功站 1062.3km", row(sites, 0));
    }

    @Test
    public void districtPopupFiltersAndNearbyComesBack() throws Exception {
        Device.locate(39.8700, 116.3650);
        openTab();
        Device.until(() -> sites.getAdapter().getCount() == 5);

        // Position 6 filters to a single district: its two sites, ordered by distance from the
        // device.
        pickArea(6);
        assertEquals("海淀区", text(site, R.id.tv_address));
        assertEquals(2, sites.getAdapter().getCount());
        assertEquals("万寿路健身气功站 7.2km", row(sites, 0));
        assertEquals("中关村健身气功站 13.2km", row(sites, 1));

        // Position 0 is the nearby entry, which brings back the five-site list and the nearby
        // label.
        pickArea(0);
        assertEquals("附近", text(site, R.id.tv_address));
        assertEquals(5, sites.getAdapter().getCount());
        assertTrue(row(sites, 0).startsWith("右安门健身气功站 "));
    }
}
