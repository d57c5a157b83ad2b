/*
 * Launches the app as the launcher does and follows it from the splash screen to the tab shell.
 * Along the way it checks the first page of videos from the replacement server and the push ids
 * the start sends to it. The main looper is advanced by hand, and Device.until waits for each
 * condition to hold.
 */
package com.telderex.sgztcm.qigong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import host.Device;
import replacement.ReplacementServer;

/** The start: the launcher's splash, then the tab shell on its video tab. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @Test
    public void splashOpensTheTabsOnTheServersVideos() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the splash through create, start and resume. That records its start with
        // StatService but must not yet open another activity.
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        assertTrue(StatService.STARTS.contains(LoadingActivity.class.getName()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // One second on the main looper lets the splash start the tabs and finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The tabs are built from the intent the splash sent, so they open as the real start
        // would.
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class, next).setup().get();
        ListView list = (ListView) tabs.getCurrentActivity().findViewById(R.id.lv_pull_list);
        // More than two items means the page has arrived between the header and the footer.
        Device.until(() -> list.getAdapter().getCount() > 2);
        // the refresh header, ten videos of the server's first page, and the load-more footer
        assertEquals(12, list.getAdapter().getCount());
        // Measuring and laying out the list creates its child views; child 0 is the header, so
        // child 1 is the first video.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.tv_title);
        assertEquals("健身气功·八段锦", title.getText().toString());

        // the first start bound the push service; the version check sent its ids to the server
        String device = DeviceUtil.getDeviceId(splash);
        Device.until(() -> ReplacementServer.data.getJSONObject("devices").containsKey(device));
        JSONObject ids = ReplacementServer.data.getJSONObject("devices").getJSONObject(device);
        for (String key : new String[] {"bd_appid", "bd_user_id", "bd_channel_id"}) {
            assertEquals(SharedManager.appConfig.getString(key, null), ids.getString(key));
        }
    }
}
