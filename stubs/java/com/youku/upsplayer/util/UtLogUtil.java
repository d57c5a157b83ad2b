// Stands in for the UPS client's anti-theft UT log of downloads: it keeps what it is given.
package com.youku.upsplayer.util;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.AntiTheftInfo;

import java.util.ArrayList;
import java.util.List;

public class UtLogUtil {
    public static final List<Object[]> logs = new ArrayList<Object[]>();

    public static synchronized void sendAntiTheftChainLog(AntiTheftChainClientType client, AntiTheftChainUtLogType type, AntiTheftInfo info, String appKey) {
        logs.add(new Object[]{client, type, info, appKey});
    }
}
