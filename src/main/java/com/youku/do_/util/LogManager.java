package com.youku.do_.util;

import com.youku.logging.TraceLogger;

/**
 * Holds the trace logger that Logger writes through.
 */
public class LogManager {
    private static final LogManager instance = new LogManager();
    private final TraceLogger traceLogger = new TraceLogger();

    public static LogManager getInstance() {
        return instance;
    }

    public TraceLogger getTraceLogger() {
        return traceLogger;
    }
}
