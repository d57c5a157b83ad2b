// Stands in for a UT analytics tracker: it keeps the hits sent to it.
package com.ut.mini;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UTTracker {

    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public synchronized void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
