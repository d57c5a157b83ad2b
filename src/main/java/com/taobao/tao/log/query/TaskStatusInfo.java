package com.taobao.tao.log.query;

/**
 * How this device asks the task gateway: in REALTIME mode, again every queryFrequency seconds.
 */
public class TaskStatusInfo {
    public enum TraceMode {
        REALTIME
    }

    public static class Strategy {
        public int queryFrequency = 30;
    }

    private final Strategy strategy = new Strategy();

    public TraceMode getTraceMode() {
        return TraceMode.REALTIME;
    }

    public Strategy getStrategy() {
        return strategy;
    }
}
