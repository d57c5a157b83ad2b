/*
 * Drives the app's tab shell in Robolectric against a local replacement server. It covers the
 * first-start agreement dialog, the update prompt that a newer server version raises, each footer
 * radio button's embedded screen, and the current tab's refresh on resume. Dialogs are told apart
 * by finding a button id inside each shown dialog, and background work is waited out with
 * Device.until polling a condition. Preferences written while one shell runs are still there for a
 * later shell in the same test, and the agreement and resume cases rely on this.
 */
package com.telderex.sgztcm.qigong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.activity.MineIndexActivity;
import com.telderex.sgztcm.qigong.mod.news.activity.NewsIndexActivity;
import com.telderex.sgztcm.qigong.mod.site.activity.SiteIndexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Device;
import replacement.ReplacementServer;

/** The tab shell: first-start agreement, version check and the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsActivityTest {

    /**
     * Starts the replacement server once for the class, before any activity is built, so the
     * shell's version check and tab loads have a server to reach.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    /**
     * Returns the first dialog that is still showing and contains the given view, or null when
     * none does. The agreement is recognised by its close button and the update prompt by its
     * confirm button.
     */
    private static Dialog shown(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void agreementShowsOnTheFirstStartOnly() {
        Robolectric.buildActivity(MainTabsActivity.class).setup();
        // The shell's first setup, with no acceptance stored yet, shows the agreement at once.
        Dialog agreement = shown(R.id.tv_close_btn);
        TextView content = (TextView) agreement.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().startsWith("北京健身气功用户协议与隐私政策"));

        agreement.findViewById(R.id.tv_close_btn).performClick();
        assertFalse(agreement.isShowing());

        // A second shell in the same test sees the acceptance that the close click recorded, so no
        // dialog with a close button shows.
        Robolectric.buildActivity(MainTabsActivity.class).setup();
        assertEquals(null, shown(R.id.tv_close_btn));
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        // The version check runs in the background, so the test polls for the prompt before
        // reading it.
        Device.until(() -> shown(R.id.tv_confirm) != null);
        Dialog update = shown(R.id.tv_confirm);
        assertEquals("有新版本，请您升级！", ((TextView) update.findViewById(R.id.tv_message)).getText().toString());

        update.findViewById(R.id.tv_confirm).performClick();

        // Confirming starts a view intent for the download page and also dismisses the prompt.
        Intent browser = shadowOf((Activity) tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.example/h5/download/", browser.getDataString());
        assertFalse(update.isShowing());
    }

    @Test
    public void radioButtonsSwitchTabsEachWithItsContent() throws Exception {
        // Places the device before the shell starts, so the site tab can order its list by
        // distance from this point.
        Device.locate(39.8700, 116.3650);
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();

        tabs.findViewById(R.id.footer_tab_rb_site).performClick();
        SiteIndexActivity site = (SiteIndexActivity) tabs.getCurrentActivity();
        ListView sites = (ListView) site.findViewById(R.id.lv_list);
        // The site list fills from the server asynchronously, so the count is polled until all
        // five rows are there.
        Device.until(() -> sites.getAdapter().getCount() == 5);
        assertEquals("丰台区右安门外大街1号", ((TextView) site.findViewById(R.id.tv_address)).getText().toString());
        // the five sites within reach, nearest first
        assertEquals(5, sites.getAdapter().getCount());
        View first = sites.getAdapter().getView(0, null, sites);
        assertEquals("右安门健身气功站", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        tabs.findViewById(R.id.footer_tab_rb_news).performClick();
        NewsIndexActivity news = (NewsIndexActivity) tabs.getCurrentActivity();
        WebView page = (WebView) news.findViewById(R.id.wv_content);
        // With no one signed in, the news page is loaded with an empty token parameter.
        assertEquals("http://app.example//h5/article/4?token=", shadowOf(page).getLastLoadedUrl());

        tabs.findViewById(R.id.footer_tab_rb_mine).performClick();
        MineIndexActivity mine = (MineIndexActivity) tabs.getCurrentActivity();
        assertEquals("登录", ((TextView) mine.findViewById(R.id.iv_ulable)).getText().toString());

        tabs.findViewById(R.id.footer_tab_rb_video).performClick();
        // The video tab is checked only through the tab host's current tag.
        assertEquals("tab_video", tabs.getTabHost().getCurrentTabTag());
    }

    @Test
    public void currentTabResumesWithTheShell() {
        ActivityController<MainTabsActivity> shell = Robolectric.buildActivity(MainTabsActivity.class).setup();
        shell.get().findViewById(R.id.footer_tab_rb_mine).performClick();
        MineIndexActivity mine = (MineIndexActivity) shell.get().getCurrentActivity();

        // the login screen opens over the shell and signs zhangsan in
        shell.pause();
        // Writes the token and name as a completed login would, while the shell is paused. Using
        // commit makes the write synchronous, so the resume below already sees it.
        SharedManager.userConfig.edit().putString("user_token", "token").putString("user_name", "zhangsan").commit();
        // Resuming the shell also resumes its current tab, which rereads the stored user and
        // relabels the mine screen.
        shell.resume();

        // The stored name comes back with one letter replaced by an asterisk.
        assertEquals("zha*gsan", ((TextView) mine.findViewById(R.id.iv_ulable)).getText().toString());
    }
}
