package com.taobao.tao.log.trace;

import com.taobao.tao.log.LogDispatcher;

/**
 * Starts a trace: a marker record with the trace's prefix and start time, from which its lines
 * are read.
 */
public class TraceManager {
    private static final TraceManager instance = new TraceManager();

    public static TraceManager getInstance() {
        return instance;
    }

    public void setTrace(String prefix, long timestamp) {
        LogDispatcher.infoWithArgs("TLog.Trace", prefix, Long.toString(timestamp));
    }
}
