package com.taobao.tao.log;

import java.io.File;

/**
 * One log record on its way from LogDispatcher to the log file.
 */
public class LogEntry {
    public LogLevel level;
    public String tag;
    public String category;
    public int sequence;
    public String subTag;
    public String message;
    public String extra;
    public Object[] args;
    public long timestamp;
    public int length;
    public int size;
    public File file;
    public int lineNumber;
    public long threadId;
    public String threadName;
    public String messageFormat;
}
