/*
 * Tests the sites menu screen and the screens it starts, reusing the text and row helpers of the
 * sites tab test. open turns a recorded start intent into a running activity by building the class
 * the intent names with that same intent. This lets chains such as menu to talent page to
 * certificate screen be followed. Users sets up the account each test needs; Users.leader also
 * returns the token that every page URL must carry.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import static com.telderex.sgztcm.qigong.mod.site.activity.SiteIndexActivityTest.row;
import static com.telderex.sgztcm.qigong.mod.site.activity.SiteIndexActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.mod.mine.activity.LoginRegisterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import replacement.ReplacementServer;

/** The sites menu and what it opens: search by name, and the classroom, information, talent and statute pages. */
@RunWith(RobolectricTestRunner.class)
public class SiteIndexActivitybTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    private static SiteIndexActivityb menu() {
        // Builds the menu with an explicit intent naming it and runs setup, so it is resumed and
        // visible before any click.
        return Robolectric.buildActivity(SiteIndexActivityb.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteIndexActivityb.class)).setup().get();
    }

    /** Taps a menu row and opens the screen it starts, as the system would. */
    private static Activity open(Activity from, int rowId) {
        from.findViewById(rowId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // Loads the class named by the intent's component and checks it is an Activity; a
            // class that cannot be found becomes a test failure.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    @Test
    public void loggedOutTheMenuLeadsToLogin() {
        SiteIndexActivityb menu = menu();
        // Logged out, a menu row shows the log-in-first toast and starts the login screen instead
        // of its page.
        menu.findViewById(R.id.rl_site_qigong_talent).performClick();
        assertEquals("您还没有登录，请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFindsSitesByName() throws Exception {
        Users.newcomer();
        Device.locate(39.8700, 116.3650);
        SiteDistrictActivity search = (SiteDistrictActivity) open(menu(), R.id.rl_site_search);
        // Waits for the address line to show the located city before searching, so the results
        // carry distances from that position.
        Device.until(() -> text(search, R.id.tv_address).startsWith("北京"));
        ListView sites = (ListView) search.findViewById(R.id.lv_list);

        // An empty key is refused with a toast.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("查询条件不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_search_key)).setText("坛");
        search.findViewById(R.id.btn_search).performClick();
        Device.until(() -> sites.getAdapter().getCount() > 0);
        assertEquals(2, sites.getAdapter().getCount());
        assertEquals("天坛健身气功站 4.1km", row(sites, 0));
        assertEquals("月坛健身气功站 5.2km", row(sites, 1));

        // Clicking position 1, the second site, starts the detail screen with that site's street
        // id, 7.
        sites.performItemClick(null, 1, 1);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(SiteStreetSiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getLongExtra(SiteStreetSiteDetailActivity.PARAM_LONG_STREET_ID, 0));
    }

    @Test
    public void pagesOpenWithTheUsersToken() throws Exception {
        String token = Users.leader();
        SiteIndexActivityb menu = menu();
        // Each of these rows opens its own page with the leader's token appended.
        assertEquals("http://app.example//h5/event?token=" + token, page(open(menu, R.id.rl_site_qigong_classroom)));
        assertEquals("http://app.example//h5/article/4?token=" + token, page(open(menu, R.id.rl_site_qigong_information)));
        assertEquals("http://app.example//h5/article/5?token=" + token, page(open(menu, R.id.rl_site_qigong_statute)));

        Activity talent = open(menu, R.id.rl_site_qigong_talent);
        assertEquals("http://app.example//h5/ren?token=" + token, page(talent));
        // The join button replaces the talent page with the add page in the same WebView; the
        // update button starts the certificate screen.
        talent.findViewById(R.id.site_talent_join).performClick();
        assertEquals("http://app.example//h5/ren.add?token=" + token, page(talent));
        assertEquals(UpdateCertificateActivity.class.getName(),
                open(talent, R.id.site_talent_update).getClass().getName());
    }
}
