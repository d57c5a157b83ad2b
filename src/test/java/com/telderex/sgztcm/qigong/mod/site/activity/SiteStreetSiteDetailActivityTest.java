/*
 * Robolectric tests for SiteStreetSiteDetailActivity. A test reaches it through the nearby list,
 * through the mine tab, or through an intent carrying a site id and, for a member, the join flag.
 * Several tests write into ReplacementServer.data. Some do this to set up a case, such as a site
 * with no position. Others read fields the activity sent, such as map_x, map_y and amount. The
 * static open helpers are package-visible because SiteMapActivityTest calls open(1) to read a
 * marked position back. The join test puts the server data back at its end because other tests
 * read the same data.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import static com.telderex.sgztcm.qigong.mod.site.activity.SiteIndexActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.activity.MainTabsActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import replacement.ReplacementServer;

/** A site's detail: its fields and photos, joining it, the leader sending its position, sharing it and its map. */
@RunWith(RobolectricTestRunner.class)
public class SiteStreetSiteDetailActivityTest {

    /**
     * Runs once before the class, so every detail request finds the server running.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    /**
     * A non-empty title is the sign that the detail response has been applied, so callers can read
     * fields as soon as this returns.
     */
    static SiteStreetSiteDetailActivity open(Intent intent) throws Exception {
        SiteStreetSiteDetailActivity detail = Robolectric.buildActivity(SiteStreetSiteDetailActivity.class, intent).setup().get();
        Device.until(() -> text(detail, R.id.tv_title).length() > 0);
        return detail;
    }

    /**
     * Only the site id is put in the intent, so PARAM_BLN_JOIN_SITE_FLAG is absent here.
     */
    static SiteStreetSiteDetailActivity open(long siteId) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), SiteStreetSiteDetailActivity.class)
                .putExtra(SiteStreetSiteDetailActivity.PARAM_LONG_STREET_ID, siteId));
    }

    @Test
    public void nearbyRowOpensTheSiteWithItsPhotos() throws Exception {
        // The position is set before the tabs are built, so the site tab's list loads with it.
        Device.locate(39.8700, 116.3650);
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        tabs.findViewById(R.id.footer_tab_rb_site).performClick();
        // The embedded activity of the selected tab starts the detail, so its started intents are
        // read here, not the tabs'.
        Activity site = tabs.getCurrentActivity();
        ListView sites = (ListView) site.findViewById(R.id.lv_list);
        // The test waits for all five rows, then clicks position 0, which the title check below
        // shows is site 1.
        Device.until(() -> sites.getAdapter().getCount() == 5);
        sites.performItemClick(null, 0, 0);

        // The intent the row started goes into open unchanged, so the detail gets exactly what the
        // list sends.
        SiteStreetSiteDetailActivity detail = open(shadowOf(site).getNextStartedActivity());
        assertEquals("右安门健身气功站", text(detail, R.id.tv_title));
        // Each line is compared whole, label and value together, including the spaces inside the
        // label.
        assertEquals("备  案  号：京体气备001", text(detail, R.id.record_number));
        assertEquals("负  责  人：张三", text(detail, R.id.tv_leader));
        assertEquals("联系电话：13800138000", text(detail, R.id.tv_phone));
        assertEquals("丰台区右安门外大街1号", text(detail, R.id.tv_address));
        assertEquals("习练时间：每天 6:30-8:00", text(detail, R.id.tv_train_time));
        assertEquals("习练内容：八段锦、五禽戏", text(detail, R.id.tv_brief));
        GridView photos = (GridView) detail.findViewById(R.id.lv_phone);
        // Photos arrive after the detail itself, so the test waits for some before it asserts
        // exactly three.
        Device.until(() -> photos.getCount() > 0);
        assertEquals(3, photos.getCount());

        // Position 1 is the second photo. Its large image request starts with the path for photo 2
        // of site 1.
        photos.performItemClick(null, 1, 1);
        View big = detail.findViewById(R.id.iv_bigimageview);
        assertEquals(View.VISIBLE, big.getVisibility());
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(new ImageViewAware((android.widget.ImageView) big))
                .startsWith("http://store.example/site/1/2/640.jpg"));
        // The back key returns true while the large image shows, and it hides the image instead of
        // leaving the screen.
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.INVISIBLE, big.getVisibility());
    }

    @Test
    public void leaderOpensHisSiteWithoutPositionAndSendsTheDevicesPosition() throws Exception {
        // Entry 0 of sites is site 1. Zeroing map_x and map_y leaves the site without a position,
        // which is the case where its leader sees the send button.
        JSONObject site = ReplacementServer.data.getJSONArray("sites").getJSONObject(0);
        site.put("map_x", 0);
        site.put("map_y", 0);
        // the device stands at the site's own spot, so the site ends where the data had it
        Device.locate(39.868, 116.368);
        // The permission is granted up front, so the activity can locate the device without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Users.leader();
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        tabs.findViewById(R.id.footer_tab_rb_mine).performClick();
        Activity mine = tabs.getCurrentActivity();
        Intent[] next = new Intent[1];
        // "我的站点" opens the site once the server has named it
        Device.until(() -> {
            mine.findViewById(R.id.rl_my_site).performClick();
            next[0] = shadowOf(mine).getNextStartedActivity();
            return next[0].getComponent().getClassName().equals(SiteStreetSiteDetailActivity.class.getName());
        });
        // The mine tab opens the site with the join flag set to true.
        assertTrue(next[0].getBooleanExtra(SiteStreetSiteDetailActivity.PARAM_BLN_JOIN_SITE_FLAG, false));
        SiteStreetSiteDetailActivity detail = open(next[0]);
        assertEquals("右安门健身气功站", text(detail, R.id.tv_title));
        View send = detail.findViewById(R.id.btn_send_site);
        // The button is visible because the site has no position, and it is enabled because
        // permission and a location are both present.
        assertEquals(View.VISIBLE, send.getVisibility());
        assertTrue(send.isEnabled());

        send.performClick();
        // After a send the button is gone. map_x then holds the device longitude, 116.368, and
        // map_y holds the latitude, 39.868, read from the same site object.
        Device.until(() -> send.getVisibility() == View.GONE);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(116.368, site.getDoubleValue("map_x"), 1e-9);
        assertEquals(39.868, site.getDoubleValue("map_y"), 1e-9);
    }

    @Test
    public void leaderAllowsLocationWhenAskedAndSendsOnceAFixComes() throws Exception {
        // This test uses the same no-position setup but grants no permission beforehand, so the
        // activity has to ask.
        JSONObject site = ReplacementServer.data.getJSONArray("sites").getJSONObject(0);
        site.put("map_x", 0);
        site.put("map_y", 0);
        Users.leader();
        // The controller is kept so the test can pause and resume the activity around the
        // permission result.
        ActivityController<SiteStreetSiteDetailActivity> screen = Robolectric.buildActivity(SiteStreetSiteDetailActivity.class,
                new Intent().putExtra(SiteStreetSiteDetailActivity.PARAM_LONG_STREET_ID, 1L)
                        .putExtra(SiteStreetSiteDetailActivity.PARAM_BLN_JOIN_SITE_FLAG, true)).setup();
        SiteStreetSiteDetailActivity detail = screen.get();
        View send = detail.findViewById(R.id.btn_send_site);
        Device.until(() -> send.getVisibility() == View.VISIBLE);
        // The button is visible but disabled while there is no permission and no location.
        assertFalse(send.isEnabled());

        // the user allows in the dialog; the first fix is at the site's spot, as in the data
        String[] asked = shadowOf(detail).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The result is delivered between pause and resume, as when a system dialog covers the
        // activity.
        screen.pause();
        detail.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        screen.resume();
        // The location is set only after resume, so the button becomes enabled from a location
        // that arrives after permission.
        Device.locate(39.868, 116.368);
        Device.until(send::isEnabled);
        send.performClick();
        Device.until(() -> send.getVisibility() == View.GONE);
        assertEquals(116.368, site.getDoubleValue("map_x"), 1e-9);
    }

    @Test
    public void shareAndAddressWaitForTheDetail() throws Exception {
        // Id 99 matches no site, and the server's answer brings the "not found" toast.
        SiteStreetSiteDetailActivity detail = Robolectric.buildActivity(SiteStreetSiteDetailActivity.class,
                new Intent().putExtra(SiteStreetSiteDetailActivity.PARAM_LONG_STREET_ID, 99L)).setup().get();
        Device.until(() -> "没有该站点".equals(ShadowToast.getTextOfLatestToast()));
        // With no detail loaded, share opens no dialog, and an address click has to complete
        // without starting anything that fails.
        detail.findViewById(R.id.head_img_share).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        detail.findViewById(R.id.rl_address).performClick();
    }

    @Test
    public void joinNeedsALoginAndCountsTheNewMember() throws Exception {
        // No user is signed in yet, so joining site 4 asks for a login and the count stays at 40.
        SiteStreetSiteDetailActivity detail = open(4);
        View join = detail.findViewById(R.id.btn_join_site);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        Device.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("习练人数：40", text(detail, R.id.tv_amount));

        // After sign-in, the join succeeds, and a fresh open of site 4 shows the count raised to
        // 41.
        Users.lisi();
        join.performClick();
        Device.until(() -> !"请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您已成功加入此站点!", ShadowToast.getTextOfLatestToast());
        assertEquals("习练人数：41", text(open(4), R.id.tv_amount));

        // A member of site 4 taps follow on site 5 and is told which site they already belong to.
        open(5).findViewById(R.id.head_img_follow).performClick();
        Device.until(() -> !"您已成功加入此站点!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您已是中关村健身气功站的成员", ShadowToast.getTextOfLatestToast());
        // lisi leaves site 4 again for the other tests
        ReplacementServer.data.getJSONArray("users").getJSONObject(1).remove("siteid");
        ReplacementServer.data.getJSONArray("sites").getJSONObject(3).put("amount", "40");
    }

    @Test
    public void shareSendsTheSiteToWeChat() throws Exception {
        // The share sheet's moments item sends a request with the WXSceneTimeline scene, and
        // WXAPIFactory.lastReq holds that request.
        SiteStreetSiteDetailActivity detail = open(1);
        detail.findViewById(R.id.head_img_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_wxmoment).performClick();

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("右安门健身气功站", req.message.title);
        assertEquals("丰台区右安门外大街1号", req.message.description);
        // The web page URL ends with the site id, 1.
        assertEquals("http://app.example//h5/share.site/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        sheet.findViewById(R.id.tv_cancel).performClick();
        // Cancel closes the share sheet.
        assertTrue(!sheet.isShowing());
    }

    @Test
    public void addressOpensTheSiteOnTheMap() throws Exception {
        // Site 6's address row opens the map with From 1 and the site's coordinates. The address
        // extra holds the site name, which SiteMapActivityTest uses as the geo query.
        SiteStreetSiteDetailActivity detail = open(6);
        detail.findViewById(R.id.rl_address).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(SiteMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("From", 0));
        assertEquals(116.41, map.getDoubleExtra(SiteMapActivity.PARAM_DOU_LONGITUDE, 0), 1e-9);
        assertEquals(39.882, map.getDoubleExtra(SiteMapActivity.PARAM_DOU_LATITUDE, 0), 1e-9);
        assertEquals("天坛健身气功站", map.getStringExtra(SiteMapActivity.PARAM_STR_ADDRESS));
    }
}
