/*
 * Drives the mine tab's site entries through the real screens: it signs in, clicks rows and
 * buttons, then checks the started intents, the loaded page URLs, the toasts and the stored site
 * and photo records. It relies on helpers inherited from MineScreens: signIn, mineTab, opened,
 * tap, type, smsCode, site and photos. siteManager is the shared entry step, and each test that
 * uses it signs in the leader account first. Picture uploads go through fromAlbum, which answers
 * three things in order: the source dialog, the album pick and, for the background, the crop
 * request. It then waits for the upload's toast.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.MineScreens;
import com.telderex.sgztcm.qigong.mod.site.activity.SiteIndexActivity;
import com.telderex.sgztcm.qigong.mod.site.activity.SiteMapActivity;
import com.telderex.sgztcm.qigong.mod.site.activity.SiteStreetSiteDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import host.Device;

/** The mine tab's site entries: my site, and the site manager for a leader. */
public class MineSiteManagerActivityTest extends MineScreens {

    /**
     * Clicks the site-manager row, then waits until a start is queued before opened takes it.
     * peekNextStartedActivity only looks and does not consume the start, so opened still finds it.
     * Without the wait, the start might not be recorded yet when opened looks.
     */
    private MineSiteManagerActivity siteManager() throws Exception {
        MineIndexActivity mine = mineTab().get();
        mine.findViewById(R.id.rl_site_manager).performClick();
        Device.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return opened(MineSiteManagerActivity.class);
    }

    @Test
    public void mySiteOpensTheUsersSiteOrTheSiteSearch() throws Exception {
        // The first account has a site, so the my-site row goes straight to the detail screen with
        // street id 1 and the join flag set.
        signIn("zhangsan", "123456");
        MineIndexActivity mine = mineTab().get();
        settle();
        mine.findViewById(R.id.rl_my_site).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(SiteStreetSiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getLongExtra("param_long_street_id", 0));
        assertTrue(detail.getBooleanExtra("param_bln_join_site_flag", false));

        // The second account has no site, so the same row opens the my-site screen instead, whose
        // search button leads on to the site index.
        signIn("lisi", "123456");
        mine = mineTab().get();
        settle();
        mine.findViewById(R.id.rl_my_site).performClick();
        MineMySiteActivity none = opened(MineMySiteActivity.class);
        none.findViewById(R.id.btn_search_site).performClick();
        assertEquals(SiteIndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyALeaderReachesTheSiteManager() throws Exception {
        signIn("zhangsan", "123456");
        // The leader reaches the manager; siteManager returning without failing is the whole check
        // here.
        siteManager();

        // zhangsan logs out, then a new mobile registers
        MineIndexActivity mine = mineTab().get();
        // Logging out goes through the settings screen opened from the header. Afterwards the same
        // row shows the log-in-first toast and opens the login screen.
        mine.findViewById(R.id.app_header_right).performClick();
        opened(SettingIndexActivity.class).findViewById(R.id.rl_logout).performClick();
        assertEquals("您还没有登录，请先登录！", tap(mine, R.id.rl_site_manager));
        LoginRegisterActivity login = opened(LoginRegisterActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        // Runs the work posted by the register click before any field is typed into.
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.et_password, "abcd");
        type(login, R.id.et_mobile, "15000000002");
        login.findViewById(R.id.btn_get_verification_code).performClick();
        // The code button disables once the code request is made; the test waits for that before
        // the code for this mobile is read back.
        Device.until(() -> !login.findViewById(R.id.btn_get_verification_code).isEnabled());
        type(login, R.id.et_verification_code, smsCode("15000000002"));
        assertEquals("注册成功", tap(login, R.id.btn_submit));

        // The new account is signed in but is not a leader, so the row only shows the
        // no-permission toast and starts nothing.
        assertEquals("您没有站长权限", tap(mine, R.id.rl_site_manager));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pagesFileInputGetsThePickedFile() throws Exception {
        signIn("zhangsan", "123456");
        MineSiteManagerActivity manager = siteManager();
        WebView page = (WebView) manager.findViewById(R.id.wv_content);
        Uri[][] given = new Uri[1][];
        // Calls the page's chrome client directly, as a file input on the page would, asking to
        // open a single image. The callback stores what the page would receive in given[0].
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, files -> given[0] = files, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[] {"image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        });

        // The client starts a chooser for a result. Answering it with one picked file must hand
        // exactly that one URI to the callback.
        ShadowActivity screen = shadowOf(manager);
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        Uri picture = Uri.fromFile(new File("src/main/res/mipmap/ic_launcher.png").getAbsoluteFile());
        screen.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[] {picture}, given[0]);
    }

    @Test
    public void leaderSeesTheSitePagesAndMarksTheSitesPosition() throws Exception {
        // The position is set before sign-in so that the map screen later marks it as the site's
        // position.
        Device.locate(39.8690, 116.3670);
        signIn("zhangsan", "123456");
        MineSiteManagerActivity manager = siteManager();
        String token = SharedManager.userConfig.getString("user_token", "");
        WebView page = (WebView) manager.findViewById(R.id.wv_content);
        // The manager first loads the site page with the stored token; the modify-data button
        // replaces it with the admin page in the same WebView.
        assertEquals("http://app.example//h5/site?token=" + token, shadowOf(page).getLastLoadedUrl());
        manager.findViewById(R.id.mine_site_manager_modifydata).performClick();
        assertEquals("http://app.example//h5/site.admin?token=" + token, shadowOf(page).getLastLoadedUrl());

        shadowOf(Looper.getMainLooper()).idle();
        manager.findViewById(R.id.mine_site_manager_markposition).performClick();
        SiteMapActivity map = opened(SiteMapActivity.class);
        assertEquals("站点标记成功", tap(map, R.id.btn_mark));
        assertTrue(map.isFinishing());
        // map_x is checked against 116.3670, the second value given to locate, and map_y against
        // 39.8690, the first. The 1e-9 delta allows only rounding.
        assertEquals(116.3670, site().getDoubleValue("map_x"), 1e-9);
        assertEquals(39.8690, site().getDoubleValue("map_y"), 1e-9);
    }

    /** Picks a picture from the album (the run gives the picker's answer); the upload's toast. */
    private String fromAlbum(MineSiteManagerActivity manager, int button, boolean cropped) throws Exception {
        // Registers the content URI with the resolver over the launcher icon's bytes, so reading
        // the picked picture yields a real PNG.
        Uri picture = Uri.parse("content://media/external/images/media/8");
        shadowOf(app.getContentResolver()).registerInputStream(picture, new FileInputStream("src/main/res/mipmap/ic_launcher.png"));
        // Resetting the toasts first means the wait below returns only on this upload's toast, not
        // on an earlier one.
        ShadowToast.reset();
        manager.findViewById(button).performClick();
        // Item 1 of the source dialog is the album choice, so the next request for a result must
        // be ACTION_PICK.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity screen = shadowOf(manager);
        Intent album = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        screen.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        // Only the background path adds a crop request, sized 640 by 360. It is answered with a
        // bitmap of exactly that size in the data extra.
        if (cropped) {
            Intent crop = screen.getNextStartedActivityForResult().intent;
            assertEquals(640, crop.getIntExtra("outputX", 0));
            assertEquals(360, crop.getIntExtra("outputY", 0));
            screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)));
        }
        Device.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void leaderUploadsTheSitesPhotoAndBackground() throws Exception {
        signIn("zhangsan", "123456");
        MineSiteManagerActivity manager = siteManager();

        // The photo count is taken before the upload. The new record therefore sits at index
        // photos, the list grows by one, and its siteid is the leader's site, 1.
        int photos = photos().size();
        assertEquals("站点图片上传成功", fromAlbum(manager, R.id.mine_site_manager_uploadphotos, false));
        assertEquals(photos + 1, photos().size());
        assertEquals("1", photos().getJSONObject(photos).getString("siteid"));
        // The background is cropped, and the stored bgpicture URL names site 1.
        assertEquals("站点背景图片上传成功,等待审核", fromAlbum(manager, R.id.mine_site_manager_uploadbg, true));
        assertTrue(site().getString("bgpicture").startsWith("http://store.example/site/1-"));
    }
}
