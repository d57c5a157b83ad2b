package com.youku.playerservice.statistics.report;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.MotuVideoPlayerMonitor;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.youku.do_.util.OrangeConfigProxy;
import com.youku.playerservice.util.DeviceIdUtil;

import java.util.Map;

/**
 * Which reports are on, from the remote config: "<module>/<point>" = "1". Playback and error
 * records go to the Motu monitor, failures of the reporting itself to AppMonitor's alarm.
 */
public class StatisticsReporter {
    public static boolean isEnabled(String module, String point) {
        return "1".equals(OrangeConfigProxy.getInstance().getConfig2(module, point, "0"));
    }

    public static void reportPlayInfo(MotuMediaInfo mediaInfo, MotuStatisticsInfo statisticsInfo) {
        setParams(mediaInfo.extInfoData, statisticsInfo.extStatisticsData);
        MotuVideoPlayerMonitor.commitPlayKeyStatistics(mediaInfo, statisticsInfo);
    }

    public static void reportError(MotuVideoPlayErrInfo errInfo, MotuVideoPlayErrStatisticsInfo errStatistics, boolean isVod) {
        setParams(errInfo.extInfoData, errStatistics.extStatisticsData);
        MotuVideoPlayerMonitor.commitPlayErrInfoStatistics(errInfo, errStatistics);
    }

    public static void reportCommitError(String module, String point, String errorCode, String errorMsg) {
        AppMonitor.Alarm.commitFail(module, point, errorCode, errorMsg);
    }

    /** Adds what every record carries: the device id of the current playback. */
    public static void setParams(Map<String, String> dimensions, Map<String, Double> measures) {
        dimensions.put("deviceId", DeviceIdUtil.deviceId);
    }
}
