// Stands in for the UPS client's outcome of a connection: whether an answer came, and its statistics.
package com.youku.upsplayer.connect;

import com.youku.upsplayer.module.StatInfo;

public class ConnectStat {
    public boolean success;
    public StatInfo statInfo;
}
