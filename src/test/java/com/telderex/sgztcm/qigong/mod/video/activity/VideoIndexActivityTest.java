/*
 * Drives the video list tab under Robolectric against a local replacement server. Each test opens
 * the app's tab shell, takes its current activity as the video list and waits until ten data rows
 * are present. Helpers read rows either from adapter-built views or from laid-out children, tap
 * the filter grids under the top toolbar, and fake a finger drag for pull-to-refresh. Row counts
 * leave out header and footer views, so the load-more footer is checked on its own: the tests
 * expect it with a full first page of ten and gone once eleven rows have loaded.
 */
package com.telderex.sgztcm.qigong.mod.video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.activity.MainTabsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import replacement.ReplacementServer;

/** The videos tab: the server's videos a page at a time, the two filters, a row to its detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoIndexActivityTest {

    /**
     * Both are set again in open before every test, so no test sees another test's activity or
     * list.
     */
    private VideoIndexActivity videos;
    private ListView list;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class, before any activity is built, so the list's first request has a
        // server to answer it.
        ReplacementServer.start();
    }

    /** The app opens the list as the first tab of its tab shell. */
    @Before
    public void open() throws Exception {
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        // The cast assumes the video list is the shell's current tab right after setup; if another
        // tab came up first, it would fail here.
        videos = (VideoIndexActivity) tabs.getCurrentActivity();
        list = (ListView) videos.findViewById(R.id.lv_pull_list);
        // No test starts until the first page is in: ten rows, not counting header or footer.
        Device.until(() -> rows() == 10);
    }

    private int rows() {
        // Data rows only; for example, one header, ten items and one footer give getCount 12, and
        // this returns 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The title on a row of the list as laid out on the screen. */
    private String title(int row) {
        // Selecting scrolls the row into view, and idling the main looper lets layout run, so the
        // child below exists. Children are indexed from the first visible position: with one
        // header, row 10 and first visible position 5, the child index is 6.
        list.setSelection(row + list.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        View view = list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        return ((TextView) view.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens the filter tab and taps the item at position in its grid. */
    private void choose(int tab, int position) {
        // The toolbar's first child holds one tab per filter, indexed by tab; its second child's
        // third child holds the pop-up grids in the same order, so one index picks both the tab
        // and its grid.
        ViewGroup menu = (ViewGroup) videos.findViewById(R.id.ll_top_toolbar);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(tab).performClick();
        ViewGroup popups = (ViewGroup) ((ViewGroup) menu.getChildAt(1)).getChildAt(2);
        GridView grid = (GridView) popups.getChildAt(tab);
        // The grid must be showing after the tab click; otherwise the test stops here rather than
        // tapping a hidden grid.
        assertEquals(View.VISIBLE, grid.getVisibility());
        // A new item view is built for position, and position is passed as both the position and
        // the id of the click.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private String tabText(int tab) {
        ViewGroup menu = (ViewGroup) videos.findViewById(R.id.ll_top_toolbar);
        return ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(tab)).getText().toString();
    }

    /** A finger drawn down the list by dy pixels. */
    private void drag(int dy) {
        // All events share one down time. Moves go every 50 px from y=10 to 10+dy, and each move's
        // event time is offset by its y; for dy=200 the moves land at 10, 60, 110, 160 and 210,
        // and the up at 210.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 10 + dy; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + dy + 100, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
        // Runs whatever the gesture posted, such as the refresh request, before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tenAPageThenLoadMoreThenPullToRefresh() throws Exception {
        assertEquals("健身气功·八段锦", title(0));
        // Built straight from the adapter with no parent layout, so the duration text can be read
        // without scrolling.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_time_long);
        assertEquals("12分钟", row.getText().toString());
        // With a full first page, the load-more footer is present.
        assertEquals(1, list.getFooterViewsCount());

        // The adapter's last position is the footer, and clicking it asks for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // The second page adds a single row, and the footer then goes away.
        Device.until(() -> rows() == 11);
        assertEquals("八段锦·完整套路提高", title(10));
        assertEquals(0, list.getFooterViewsCount());

        // back up to the top of the list, then pull it down
        for (int i = 0; i < 5 && list.getFirstVisiblePosition() > 0; i++) {
            // Each 400 px drag scrolls back toward the top; the loop stops early once the first
            // visible position reaches 0.
            drag(400);
        }
        // From the top, a 200 px pull triggers the refresh.
        drag(200);
        // Refresh loads only the first page again: ten rows, with the footer back.
        Device.until(() -> rows() == 10);
        assertEquals(10, rows());
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void filtersAskTheServerByExerciseAndLevel() throws Exception {
        // Item 1 of the first grid picks an exercise; the server answers with four rows and the
        // tab takes that item's name.
        choose(0, 1);
        Device.until(() -> rows() == 4);
        assertEquals("八段锦", tabText(0));
        assertEquals("八段锦分解·第一式", title(1));

        // The level filter applies on top of the exercise filter, narrowing the list to two rows.
        choose(1, 2);
        Device.until(() -> rows() == 2);
        assertEquals(2, rows());
        assertEquals("八段锦分解·第二式", title(1));
        assertEquals("进阶", tabText(1));

        // Item 0 of the first grid clears the exercise choice; its tab shows the default label
        // again, and five rows come back.
        choose(0, 0);
        Device.until(() -> rows() == 5);
        assertEquals("功法选择", tabText(0));
        assertEquals("五禽戏·虎戏", title(2));
    }

    @Test
    public void loadMoreWithoutNetworkStopsItsSpinner() throws Exception {
        // Removing the mobile network entry makes the activity's connectivity check fail before
        // the next page is requested.
        shadowOf((ConnectivityManager) videos.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // The no-network toast is the sign that the load attempt was refused.
        Device.until(() -> ShadowToast.showedToast("没有网络连接......"));
        // After the refusal, the footer's loading view is hidden again rather than left spinning.
        assertEquals(View.GONE, footer.findViewById(R.id.layout_loading_more).getVisibility());
    }

    @Test
    public void rowOpensTheVideosDetail() {
        // Clicking adapter position 2 with id 2 opens that row's video.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        Intent detail = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra must be the id as a long; the default of 0 makes a missing extra fail the
        // check.
        assertEquals(2L, detail.getLongExtra(VideoDetailActivity.PARAM_LONG_VIDEO_INFO_ID, 0));
    }
}
