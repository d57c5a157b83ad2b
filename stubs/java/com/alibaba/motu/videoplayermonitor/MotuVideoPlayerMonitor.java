// Stands in for the Motu video monitor's sink: it keeps the playback and error records committed to it.
package com.alibaba.motu.videoplayermonitor;

import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MotuVideoPlayerMonitor {

    /** Each record as {info, statistics}. */
    public static final List<Object[]> playRecords = new CopyOnWriteArrayList<Object[]>();
    public static final List<Object[]> errorRecords = new CopyOnWriteArrayList<Object[]>();

    public static void commitPlayKeyStatistics(MotuMediaInfo info, MotuStatisticsInfo statistics) {
        playRecords.add(new Object[]{info, statistics});
    }

    public static void commitPlayErrInfoStatistics(MotuVideoPlayErrInfo info, MotuVideoPlayErrStatisticsInfo statistics) {
        errorRecords.add(new Object[]{info, statistics});
    }
}
