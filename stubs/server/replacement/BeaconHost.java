package replacement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * gm.mmstat.com: the beacon host. It keeps each beacon it receives (its path under "path" and its
 * query and form parameters, decoded once) and answers with an empty GIF reply.
 */
public class BeaconHost implements ReplacementServer.Host {

    public static final List<Map<String, String>> beacons = new ArrayList<>();

    @Override
    public ReplacementServer.Reply handle(ReplacementServer.Request request) {
        Map<String, String> beacon = new LinkedHashMap<>();
        beacon.put("path", request.path);
        for (Map.Entry<String, String> e : request.params.entrySet()) {
            beacon.put(e.getKey(), e.getValue());
        }
        if (request.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
            // Beacons are encoded once, unlike the app's NetUtil posts.
            ReplacementServer.parseQuery(new String(request.body, StandardCharsets.UTF_8), beacon, false);
        }
        synchronized (beacons) {
            beacons.add(beacon);
            beacons.notifyAll();
        }
        return new ReplacementServer.Reply(200, "image/gif", new byte[0]);
    }
}
