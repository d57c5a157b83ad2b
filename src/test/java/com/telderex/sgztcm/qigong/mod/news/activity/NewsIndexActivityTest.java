/*
 * Tests the news tab inside the main tabs activity against a server started once per class. Each
 * test builds a fresh tab host, selects the news tab and keeps its activity. page() idles the main
 * looper so that loads queued by clicks have run before the WebView is read. Sub-tab clicks, back
 * presses and other keys are checked through the last loaded URL, the WebView history and whether
 * the activity finishes.
 */
package com.telderex.sgztcm.qigong.mod.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.activity.MainTabsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import replacement.ReplacementServer;

/** The news tab: four sub-tabs, each an H5 page from the server; back walks the page's history. */
@RunWith(RobolectricTestRunner.class)
public class NewsIndexActivityTest {

    private MainTabsActivity tabs;
    private NewsIndexActivity news;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @Before
    public void open() {
        tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        tabs.findViewById(R.id.footer_tab_rb_news).performClick();
        news = (NewsIndexActivity) tabs.getCurrentActivity();
    }

    private WebView page() {
        // Without this idle, a loadUrl posted by the last click might not have reached the WebView
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) news.findViewById(R.id.wv_content);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void eachSubTabShowsItsPage() throws Exception {
        int[] tabIds = {R.id.tab_tech, R.id.tab_rules, R.id.tab_elite, R.id.tab_news};
        String[] articles = {"1", "2", "3", "4"};
        String[] titles = {"八段锦的呼吸要领", "健身气功管理办法", "健身气功优秀社会体育指导员风采", "北京市健身气功新闻"};
        // The three arrays run in parallel: tab i must load article articles[i], and the page the
        // server returns for that URL must have titles[i] as its title.
        for (int i = 0; i < tabIds.length; i++) {
            news.findViewById(tabIds[i]).performClick();
            String url = shadowOf(page()).getLastLoadedUrl();
            assertEquals("http://app.example//h5/article/" + articles[i] + "?token=", url);
            assertTrue(fetch(url).contains("<title>" + titles[i] + "</title>"));
        }
    }

    @Test
    public void backGoesBackInsideThePageAndStaysOnTheTab() {
        news.findViewById(R.id.tab_rules).performClick();
        WebView page = page();
        // Both the tab's page and the followed link are pushed, so the history holds two entries
        // and back has somewhere to go.
        shadowOf(page).pushEntryToHistory("http://app.example//h5/article/2?token=");
        // the reader follows a link inside the page
        page.loadUrl("http://app.example/h5/article/5");
        shadowOf(page).pushEntryToHistory("http://app.example/h5/article/5");

        // Only key-down is sent. The first press returns to the tab's page; the second, with no
        // earlier entry, leaves the page, the activity and the selected tab as they were.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://app.example//h5/article/2?token=", page.getOriginalUrl());

        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://app.example//h5/article/2?token=", page.getOriginalUrl());
        assertFalse(news.isFinishing());
        assertEquals("tab_news", tabs.getTabHost().getCurrentTabTag());
    }

    @Test
    public void keysThePageLeavesGoOn() {
        page();
        // onKeyDown returns false for a non-back key, so the key is not consumed by the news
        // activity.
        assertFalse(news.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // back on the page's first entry closes the app
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Unlike the back test, an up event follows the down. With only the first entry, this
        // finishes the news activity.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(news.isFinishing());
    }
}
