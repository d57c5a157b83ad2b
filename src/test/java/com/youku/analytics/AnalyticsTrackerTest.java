/*
 * Sends custom events through AnalyticsTracker.trackCustomEvent and reads the map each hit leaves
 * in the UT default tracker's hits list. One test checks that page, event id and arg1 land under
 * PAGE, EVENTID and ARG1 and that the args are copied in. The other stores an Orange config that
 * maps event id 12002 to a list of field names. It checks that those fields are removed for that
 * id only, and that a playtrigger of -1 for it sends no hit at all.
 */
package com.youku.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.taobao.orange.OrangeConfig;
import com.ut.mini.UTAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Custom hits reach the UT default tracker through the field rules that Orange configures. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    /**
     * The tracker from getInstance is shared, so tests read only the last entry or compare sizes
     * instead of the whole list.
     */
    private final List<Map<String, String>> hits = UTAnalytics.getInstance().getDefaultTracker().hits;

    private Map<String, String> args(String playtrigger) {
        Map<String, String> tp = new HashMap<String, String>();
        tp.put("spm", "a2h08.8165823.smallplayer.cellular_toast");
        tp.put("vid", "XMTIzNDU2");
        tp.put("playtrigger", playtrigger);
        return tp;
    }

    @Test
    public void customEventReachesTheUtTracker() {
        AnalyticsTracker.trackCustomEvent("page_playpage", 2201, "ShowContent", "", "", args("1"));
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("page_playpage", hit.get("PAGE"));
        // The int event id arrives as the string "2201".
        assertEquals("2201", hit.get("EVENTID"));
        assertEquals("ShowContent", hit.get("ARG1"));
        assertEquals("a2h08.8165823.smallplayer.cellular_toast", hit.get("spm"));
        assertEquals("XMTIzNDU2", hit.get("vid"));
    }

    @Test
    public void configuredFieldsAreStrippedAndPlaytriggerMinusOneDropped() {
        // The value has a space after the comma, and both names must still be stripped for id
        // 12002.
        OrangeConfig.getInstance().update("youku_analytics_vv_config", Collections.singletonMap("12002", "spm, playtrigger"));
        AnalyticsTracker.trackCustomEvent("page_playpage", 12002, "", "", "", args("1"));
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("XMTIzNDU2", hit.get("vid"));
        assertFalse(hit.containsKey("spm"));
        assertNull(hit.get("playtrigger"));
        // another id keeps its fields
        AnalyticsTracker.trackCustomEvent("page_playpage", 12003, "", "", "", args("1"));
        assertEquals("1", hits.get(hits.size() - 1).get("playtrigger"));

        // Comparing sizes shows that playtrigger -1 on a configured id sends nothing.
        int sent = hits.size();
        AnalyticsTracker.trackCustomEvent("page_playpage", 12002, "", "", "", args("-1"));
        assertEquals(sent, hits.size());
    }
}
