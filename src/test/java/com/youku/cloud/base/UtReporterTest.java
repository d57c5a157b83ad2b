/*
 * Starts the replacement server, sends one play-stat beacon with UtReporter.sendPlayStat, then
 * waits on BeaconHost.beacons for the request to arrive. Once it has, the test checks its path and
 * query fields.
 */
package com.youku.cloud.base;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import replacement.BeaconHost;
import replacement.ReplacementServer;

/** The play-stat beacon reaches gm.mmstat.com over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class UtReporterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @Test
    public void playStatBeaconArrives() throws InterruptedException {
        List<Map<String, String>> beacons = BeaconHost.beacons;
        Map<String, String> beacon;
        // wait() needs the list's monitor, and the count is taken under the same lock as the send.
        synchronized (beacons) {
            int before = beacons.size();
            UtReporter.sendPlayStat("vv-1", "XMTIzNDU2", 2048L, 2, 95, 1, "default", 3, 95);
            long end = System.currentTimeMillis() + 10000;
            // wait(500) rechecks at least every half second and returns sooner if the list is
            // notified. The loop stops after 10 s.
            while (beacons.size() == before && System.currentTimeMillis() < end) {
                beacons.wait(500);
            }
            // The first beacon after the send. If none came in time, the index is out of range and
            // the test fails.
            beacon = beacons.get(before);
        }
        assertEquals("/yt/youkuclb.beats.gif", beacon.get("path"));
        assertEquals("android", beacon.get("type"));
        assertEquals("vv-1", beacon.get("vvid"));
        assertEquals("XMTIzNDU2", beacon.get("vid"));
        // The long 2048 and int 2 arguments come back as the query strings clb "2048" and cf "2".
        assertEquals("2048", beacon.get("clb"));
        assertEquals("2", beacon.get("cf"));
        assertEquals("95", beacon.get("pt"));
        assertEquals("default", beacon.get("lang"));
        assertEquals("YOUR_YOUKU_CLIENT_ID", beacon.get("clientid"));
    }
}
