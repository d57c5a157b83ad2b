package com.youku.playerservice.statistics.report;

import com.youku.do_.util.OrangeConfigProxy;

/**
 * Which reports are on, from the remote config: "<module>/<point>" = "1".
 */
public class StatisticsReporter {
    public static boolean isEnabled(String module, String point) {
        return "1".equals(OrangeConfigProxy.getInstance().getConfig2(module, point, "0"));
    }
}
