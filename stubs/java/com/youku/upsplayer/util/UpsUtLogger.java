// Stands in for the UPS client's anti-theft UT log: it keeps what it is given.
package com.youku.upsplayer.util;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.UpsStats;

import java.util.ArrayList;
import java.util.List;

public class UpsUtLogger {
    public static final List<Object[]> logs = new ArrayList<Object[]>();

    public static synchronized void logAntiTheft(AntiTheftChainClientType client, AntiTheftChainUtLogType type, UpsStats stats) {
        logs.add(new Object[]{client, type, stats});
    }
}
