/*
 * Checks that Robolectric starts the app through the manifest's AppApplication. It also checks
 * that this start has set up the image loader, the player's client id and UT statistics.
 */
package com.telderex.sgztcm.qigong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ut.device.UTDevice;
import com.ut.mini.UTAnalytics;
import com.youku.cloud.player.YoukuProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The manifest's application starts the player SDK. */
@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void startInitialisesThePlayerSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(AppApplication.CLIENT_ID_WITH_AD, YoukuProfile.clientId);
        // The last hit sent through the UT tracker of that app key must be a custom event 19999
        // carrying the device's utdid as rguid.
        List<Map<String, String>> hits = UTAnalytics.getInstance().getTrackerByAppkey("YOUR_UT_APPKEY").hits;
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("19999", hit.get("EVENTID"));
        assertEquals(UTDevice.getUtdid(AppApplication.app), hit.get("rguid"));
    }
}
