/*
 * Robolectric tests for SiteStreetSiteListActivity, opened by street id or by site name, with rows
 * read through SiteIndexActivityTest.row. open builds the intent with whichever extra type the
 * value has. It then waits until the progress bar is gone and the list holds more than the header.
 * pull sends a down, move and up sequence of touches to drag the list for a refresh. The load-more
 * test clicks the footer view to fetch the next page.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import static com.telderex.sgztcm.qigong.mod.site.activity.SiteIndexActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

/** A street's sites (or those of a name), with pull-to-refresh and load-more. */
@RunWith(RobolectricTestRunner.class)
public class SiteStreetSiteListActivityTest {

    /**
     * Set by open, or directly in the no-network test, and read by pull and the assertions.
     */
    private SiteStreetSiteListActivity screen;
    private ListView list;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    /**
     * putExtra has no Object overload, so the value is cast to Long or String to pick the extra's
     * type.
     */
    private void open(String extra, Object value) throws Exception {
        Device.locate(39.8700, 116.3650);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteStreetSiteListActivity.class);
        if (value instanceof Long) {
            intent.putExtra(extra, (Long) value);
        } else {
            intent.putExtra(extra, (String) value);
        }
        screen = Robolectric.buildActivity(SiteStreetSiteListActivity.class, intent).setup().get();
        list = (ListView) screen.findViewById(R.id.lv_pull_list);
        // A count above 1 means at least one site row has arrived beside the refresh header.
        Device.until(() -> screen.findViewById(R.id.pb_list_data_load).getVisibility() == View.GONE && list.getCount() > 1);
    }

    /**
     * The three events share one down time and step 50 ms apart. For example, pull(0, 600) drags
     * 600 pixels downward from the top of the list.
     */
    private void pull(float from, float to) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void streetListsItsSitesAndRefreshes() throws Exception {
        open(SiteStreetSiteListActivity.PARAM_LONG_STREET_ID, 110106002000L);
        // the refresh header and the street's one site, no load-more footer
        assertEquals(2, list.getCount());
        // Row text is the site name followed by its distance from the device position set in open,
        // here 5.8km.
        assertEquals("方庄健身气功站 5.8km", row(list, 1));

        pull(0, 600);
        // The header's first child is the status text, which reads as refreshing right after the
        // pull. The test then waits for it to hide.
        TextView header = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertEquals("正在刷新...", header.getText().toString());
        Device.until(() -> header.getVisibility() == View.GONE);
        assertEquals("方庄健身气功站 5.8km", row(list, 1));

        // Position 1 is the first site after the header. The detail intent carries that site's id,
        // 2, in PARAM_LONG_STREET_ID.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(SiteStreetSiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getLongExtra(SiteStreetSiteDetailActivity.PARAM_LONG_STREET_ID, 0));
    }

    @Test
    public void noNetworkStopsTheProgressBar() throws Exception {
        // Mobile network info is cleared, so the activity sees no connection and shows its
        // no-network toast.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        screen = Robolectric.buildActivity(SiteStreetSiteListActivity.class).setup().get();
        Device.until(() -> ShadowToast.showedToast("没有网络连接......"));
        // The progress bar is hidden even though no data came.
        assertEquals(View.GONE, screen.findViewById(R.id.pb_list_data_load).getVisibility());
    }

    @Test
    public void loadMoreAddsTheNextPage() throws Exception {
        open(SiteStreetSiteListActivity.PARAM_STRING_SITE_NAME, "健身气功站");
        // header, a page of ten, footer
        assertEquals(12, list.getCount());
        assertEquals("古城健身气功站 15.5km", row(list, 9));

        // Position 11 is the footer, the last of the twelve items.
        View footer = list.getAdapter().getView(11, null, list);
        footer.performClick();
        // The wait ends once the footer is removed or the list has grown, whichever the page load
        // shows first.
        Device.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getFootersCount() == 0 || list.getCount() > 12);
        // header and all eleven sites once each; the last page took the footer away
        assertEquals(12, list.getCount());
        assertEquals("回龙观健身气功站 23.4km", row(list, 10));
        assertEquals("通州运河健身气功站 25.3km", row(list, 11));
    }
}
